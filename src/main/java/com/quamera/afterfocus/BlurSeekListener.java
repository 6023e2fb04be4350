/*
 * Binds a seek bar to one of the four blur range values in the shared blur settings. The
 * foreground flag chooses the front or back pair, and mode chooses start, end or both.
 * setupSeekBar shows the stored value on the bar. onSeekProgress maps each position back to
 * -100..100, writes it and redraws the preview on every tick. Closing the bar turns the filter
 * button off.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.util.ProgressRange;

import com.quamera.afterfocus.ui.SeekBarCallback;

class BlurSeekListener implements SeekBarCallback {
	final EffectActivity activity;
	final int mode;			// 0, 1, 2: start, end, both
	final boolean foreground;
	final int filterButtonId;

	BlurSeekListener(EffectActivity activity, int mode, boolean foreground, int filterButtonId) {
		this.activity = activity;
		this.mode = mode;
		this.foreground = foreground;
		this.filterButtonId = filterButtonId;
	}

	@Override
	public int setupSeekBar(View header, SeekBar seekBar) {
		int blurStrength = 0;

		// In mode 2 the bar shows the start value, although dragging writes both start and end.
		if (mode == 0 || mode == 2)
			blurStrength = foreground ? activity.appData.blurSettings.startFront : activity.appData.blurSettings.startBack;
		else
			blurStrength = foreground ? activity.appData.blurSettings.endFront : activity.appData.blurSettings.endBack;

		// Stored values use the range -100..100, and ProgressRange converts them to a bar
		// position.
		seekBar.setProgress(ProgressRange.toProgress(blurStrength, -100.0F, 100.0F));

		return blurStrength;
	}

	@Override
	public void onClose() {
		// The button for filterButtonId is disabled on every close, whatever value was set.
		activity.filterToolbar.setFilterEnabled(filterButtonId, false);
	}

	@Override
	public void onSeekStopped(int progress) {

	}

	@Override
	public void onSeekProgress(int progress) {
		// Turns the raw bar position back into the -100..100 range that the settings use.
		progress = (int)ProgressRange.mapRange(progress, -100.0F, 100.0F);
		if (mode == 0 || mode == 2) {
			if (foreground) {
				activity.appData.blurSettings.startFront = progress;
			} else {
				activity.appData.blurSettings.startBack = progress;
			}
		}

		if (mode == 1 || mode == 2) {
			if (foreground) {
				activity.appData.blurSettings.endFront = progress;
			} else {
				activity.appData.blurSettings.endBack = progress;
			}
		}

		activity.refreshPreview();
	}
}
