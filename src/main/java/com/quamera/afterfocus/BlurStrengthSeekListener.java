/*
 * Binds a seek bar to the near blur strength, the far blur strength, or both. The raw progress is
 * written unchanged to the settings, and the preview refreshes on every tick. When constructed as
 * not enabled, setting up the bar resets the strength to 100 and applies it at once.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.afterfocus.ui.SeekBarCallback;

class BlurStrengthSeekListener implements SeekBarCallback {
	final EffectActivity activity;
	final boolean enabled;
	final int mode;			// 0, 1, 2: near, far, both

	BlurStrengthSeekListener(EffectActivity activity, boolean enabled, int mode) {
		this.activity = activity;
		this.enabled = enabled;
		this.mode = mode;
	}

	private void applyBlur(int strength) {
		if (mode == 0 || mode == 2) {
			activity.appData.blurSettings.strengthNear = strength;
		}

		if (mode == 1 || mode == 2) {
			activity.appData.blurSettings.strengthFar = strength;
		}

		activity.refreshPreview();
	}

	@Override
	public int setupSeekBar(View header, SeekBar seekBar) {
		if (enabled) {
			int blurStrength = 100;

			// Mode 2 matches neither branch, so the bar starts at 100 rather than a stored value.
			if (mode == 0) blurStrength = activity.appData.blurSettings.strengthNear;
			else if (mode == 1) blurStrength = activity.appData.blurSettings.strengthFar;

			seekBar.setProgress(blurStrength);

			return blurStrength;
		}
		else {
			// When not enabled, the strength is forced to 100 and written to the settings for this
			// mode, which also refreshes the preview.
			int blurStrength = 100;
			seekBar.setProgress(blurStrength);

			applyBlur(blurStrength);

			return blurStrength;
		}
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onSeekStopped(int progress) {

	}

	@Override
	public void onSeekProgress(int progress) {
		// The progress is used as is, with no range mapping, unlike BlurSeekListener.
		applyBlur(progress);
	}
}
