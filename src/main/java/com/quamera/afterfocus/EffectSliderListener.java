/*
 * Seek-bar callback that keeps blurSettings.sharpenStrength and the toolbar's sharpen state in
 * step with the slider.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.util.ProgressRange;

import com.quamera.afterfocus.ui.SeekBarCallback;
import com.quamera.afterfocus_pro.R;

/**
 * Sharpen strength from 0 to 100. The blur applies it, so the preview is rebuilt once per drag.
 */
class EffectSliderListener implements SeekBarCallback {
	final EffectActivity activity;

	EffectSliderListener(EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public int setupSeekBar(View header, SeekBar seekBar) {
		// ProgressRange turns the stored strength into a bar position; the raw strength, not the
		// position, is returned to the caller.
		seekBar.setProgress(ProgressRange.toProgress(activity.appData.blurSettings.sharpenStrength, 0.0F, 100.0F));

		return activity.appData.blurSettings.sharpenStrength;
	}

	@Override
	public void onClose() {
		// Sharpen stays enabled in the toolbar only for a non-zero strength.
		boolean enabled = activity.appData.blurSettings.sharpenStrength > 0;
		activity.filter2Toolbar.setFilterEnabled(R.id.sharpen, enabled);
	}

	@Override
	public void onSeekStopped(int progress) {
		// The mapped value is cast to int, so any fraction is dropped before it is stored.
		activity.appData.blurSettings.sharpenStrength = (int)ProgressRange.mapRange(progress, 0.0F, 100.0F);
		activity.reloadPreview();
	}

	@Override
	public void onSeekProgress(int progress) {
	}
}
