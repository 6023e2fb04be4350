/*
 * Applies the feather slider only when the touch ends. The progress goes through mapRange with
 * bounds 0.001 and 0.05 into featherKernelSizeRatio, and the preview is reloaded.
 */
package com.quamera.afterfocus;

import android.widget.SeekBar;

import com.quamera.util.ProgressRange;

class FocusSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EffectActivity activity;

    FocusSeekListener(EffectActivity activity) {
        this.activity = activity;
    }

    /**
     * Ignored, so the preview is not rebuilt on every drag step.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    public void onStartTrackingTouch(SeekBar seekBar) { }

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.appData.blurSettings.featherKernelSizeRatio = ProgressRange.mapRange(seekBar.getProgress(), 0.001f, 0.05f); // for kernel size
        activity.reloadPreview();
    }
}
