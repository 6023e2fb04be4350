/*
 * When the help dialog is dismissed, clears the flag at key 12 if the do-not-show-again box is
 * checked, so showIfNeeded skips later unforced showings.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;

class HelpDialogDismissListener implements DialogInterface.OnDismissListener {
    final HelpDialog  dialog;
    
    
    HelpDialogDismissListener(final HelpDialog _dialog) {
        dialog = _dialog;
    }


    @Override
    public void onDismiss(final DialogInterface _dialog) {
        // The box is still found after setVisibility(GONE) hides it.
        final CheckBox doNotShowAgain = (CheckBox)dialog.findViewById(R.id.do_not_show_again);
        if(doNotShowAgain.isChecked()) {
            AppPrefs.getInstance(dialog.getContext()).setBoolean(12, false);
        }
    }
}
