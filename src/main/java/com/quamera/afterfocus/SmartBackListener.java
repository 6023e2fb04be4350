/*
 * Closes the activity behind the smart edit tab when the dialog returns 0; every other answer
 * keeps the screen open.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

// leave the edit screen after the user confirms this in a dialog
class SmartBackListener implements DialogResultCallback {
    final SmartEditTab tab;

    SmartBackListener(SmartEditTab tab) {
        this.tab = tab;
    }

    public void onResult(int choice) {
        if (choice == 0) {
            tab.activity.finish();
        }
    }
}
