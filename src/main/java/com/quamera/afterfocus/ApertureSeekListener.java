/*
 * Applies the aperture slider only when the touch ends: the progress goes through
 * ProgressRange.mapRange with bounds 0.0007 and 0.03 into blurKernelSizeRatio, and then the
 * preview is rebuilt.
 */
package com.quamera.afterfocus;

import android.widget.SeekBar;

import com.quamera.util.ProgressRange;

class ApertureSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EffectActivity activity;

    ApertureSeekListener(EffectActivity activity) {
        this.activity = activity;
    }

    /**
     * Ignored, so dragging does not recompute the preview at each step.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    public void onStartTrackingTouch(SeekBar seekBar) { }

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.appData.blurSettings.blurKernelSizeRatio = ProgressRange.mapRange(seekBar.getProgress(), 0.0007f, 0.03f);
        activity.reloadPreview();
    }
}
