/*
 * Dialog answer callback for ManualEditTab; answer 0 clears, and any other answer does nothing.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

// clear all strokes of the manual tab after the user confirms this in a dialog
class ManualClearListener implements DialogResultCallback {
    final ManualEditTab tab;

    ManualClearListener(ManualEditTab tab) {
        this.tab = tab;
    }

    public void onResult(int choice) {
        if (choice == 0) {
            tab.strokes.strokes.clear();
            // Both the Java stroke list and the native drawing are cleared, so neither keeps
            // strokes the other has lost.
            tab.clearDrawingNative(tab.nativeHandle);
            tab.redrawRegion(null);
        }
    }
}
