/*
 * After the dialog returns choice 0, clears the native selection drawn on workBitmap and repaints
 * the image view so the empty mask appears.
 */
package com.quamera.afterfocus;

import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.DialogResultCallback;

class ClearSelectionListener implements DialogResultCallback {
    final CutoutFragment tool;

    ClearSelectionListener(CutoutFragment tool) {
        this.tool = tool;
    }

    public void onResult(int choice) {
        if (choice == 0) {
            SelectorIF.Selector_clear(tool.selectorPtr, tool.workBitmap);
            tool.imageView.invalidate();
        }
    }
}
