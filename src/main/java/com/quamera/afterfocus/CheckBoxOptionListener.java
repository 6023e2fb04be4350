/*
 * Confirms or reverts turning on the antialias check box through a dialog. Result 0 stores the box
 * state and redraws, and any other result unchecks the box.
 */
package com.quamera.afterfocus;

import android.widget.CheckBox;

import com.quamera.ui.DialogResultCallback;

class CheckBoxOptionListener implements DialogResultCallback {
    final EffectActivity activity;
    final CheckBox checkBox;

    CheckBoxOptionListener(EffectActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    public void onResult(int result) {
        if (result == 0) {
            activity.appData.blurSettings.antialias = checkBox.isChecked();
            activity.reloadPreview();
        } else { // otherwise undo check
            // The antialias setting is not touched here, so it keeps its previous value.
            checkBox.setChecked(false);
        }
    }
}
