/*
 * On answer 0, empties the tab's Java stroke list and its native line and segment buffers
 * together, then invalidates the segment image and redraws, so both sides agree.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

// clear all strokes of the smart tab after the user confirms this in a dialog
class SmartClearListener implements DialogResultCallback {
    final SmartEditTab tab;

    SmartClearListener(SmartEditTab tab) {
        this.tab = tab;
    }

    public void onResult(int choice) {
        if (choice == 0) {
            tab.strokes.strokes.clear();
            tab.clearLinesBufferNative(tab.nativeHandle);
            tab.clearSegmentsBufferNative(tab.nativeHandle);
            tab.invalidateSegmentImageNative(tab.nativeHandle);
            tab.redrawRegion(null);
        }
    }
}
