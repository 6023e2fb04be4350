/*
 * Dialog answer callback; answer 0 asks for the smart tab, which needs the tab's activity to be an
 * EditActivity.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

// switch to the smart tab after the user confirms this in a dialog
class ManualSmartListener implements DialogResultCallback {
    final ManualEditTab tab;

    ManualSmartListener(ManualEditTab tab) {
        this.tab = tab;
    }

    public void onResult(int choice) {
        if (choice == 0) {
            ((EditActivity) tab.activity).switchMode(EditMode.SmartEdit);
        }
    }
}
