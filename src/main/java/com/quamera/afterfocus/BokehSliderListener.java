/*
 * Links the bokeh slider to blurSettings.hilightThreshold, where -1 means bokeh is off.
 * setupSeekBar fills the slider from the setting, onSeekStopped writes it back and redraws, and
 * onClose syncs the bokeh toolbar button.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.util.ProgressRange;

import com.quamera.afterfocus.ui.SeekBarCallback;
import com.quamera.afterfocus_pro.R;

class BokehSliderListener implements SeekBarCallback {
    final EffectActivity activity;

    BokehSliderListener(EffectActivity activity) {
        this.activity = activity;
    }

    public int setupSeekBar(View seekArea, SeekBar seekBar) {
        int hilightThreshold = activity.appData.blurSettings.hilightThreshold;
        // A threshold of -1 puts the slider at 0. Other thresholds go through mapRange with bounds
        // 250 and 150.
        seekBar.setProgress(hilightThreshold == -1 ? 0 :
            (int)ProgressRange.mapRange(hilightThreshold, 250f, 150f));
        
        // May return -1 when bokeh is off.
        return activity.appData.blurSettings.hilightThreshold;
    }

    public void onSeekProgress(int value) { }

    public void onSeekStopped(int value) {
        // Progress values 0 and 1 both switch bokeh off instead of mapping to a threshold.
        if (value < 2) {
            activity.appData.blurSettings.hilightThreshold = -1;
        } else {
            activity.appData.blurSettings.hilightThreshold =
                ProgressRange.mapRangeToInt(value, 250f, 150f);
        }
        // update display
        activity.reloadPreview();
    }

    public void onClose() {
        int hilightThreshold = activity.appData.blurSettings.hilightThreshold;
        // The button is selected only for a positive threshold, so -1 shows it as off.
        activity.apertureToolbar.setButtonSelected(R.id.bokeh, hilightThreshold > 0);
    }
}
