/*
 * Dialog answer callback for ManualEditTab; only answer 0 acts.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

// leave the edit screen after the user confirms this in a dialog
class ManualBackListener implements DialogResultCallback {
    final ManualEditTab tab;

    ManualBackListener(ManualEditTab tab) {
        this.tab = tab;
    }

    public void onResult(int choice) {
        if (choice == 0) {
            tab.activity.finish();
        }
    }
}
