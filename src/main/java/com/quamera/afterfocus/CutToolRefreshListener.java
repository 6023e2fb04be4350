package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

/**
 * Only choice 0 switches to the manual tool. This requires the tool to belong to a CutToolActivity.
 */
class CutToolRefreshListener implements DialogResultCallback {
    final CutoutFragment tool;

    CutToolRefreshListener(CutoutFragment tool) {
        this.tool = tool;
    }

    public void onResult(int choice) {
        if (choice == 0) {
            ((CutToolActivity)tool.activity).switchToManual();
        }
    }
}
