/*
 * On choice 0, resets the cut tool by switching to the smart tool and then clearing the native
 * selection. The cast fails unless tool.activity is a CutToolActivity.
 */
package com.quamera.afterfocus;

import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.DialogResultCallback;

class CutToolResetListener implements DialogResultCallback {
    final CutoutFragment tool;

    CutToolResetListener(CutoutFragment tool) {
        this.tool = tool;
    }

    public void onResult(int choice) {
        if (choice == 0) {
            // switch to smart tool
            ((CutToolActivity)tool.activity).switchToSmart();
            // clear selection
            SelectorIF.Selector_clear(tool.selectorPtr, tool.workBitmap);
        }
    }
}
