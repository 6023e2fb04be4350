package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.util.ProgressRange;

import com.quamera.afterfocus.ui.SeekBarCallback;
import com.quamera.afterfocus_pro.R;

/**
 * Binds a seek bar to the vignette strength, which ranges from 0 to 255. It writes the value only
 * when dragging stops, then refreshes the preview. On close, the vignette filter button shows as
 * enabled only if the strength is above 0.
 */
class VignetteActionListener implements SeekBarCallback {
	final EffectActivity activity;

	VignetteActionListener(EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public int setupSeekBar(View header, SeekBar seekBar) {
		// The stored value is on a 0..255 scale, not 0..100 like the sticker ratio, so both
		// conversions use that range.
		seekBar.setProgress(ProgressRange.toProgress(activity.appData.stickerSettings.vignetteStrength, 0.0F, 255.0F));

		return activity.appData.stickerSettings.vignetteStrength;
	}

	@Override
	public void onClose() {
		// A strength of 0 counts as off, so the button is disabled.
		boolean enabled = activity.appData.stickerSettings.vignetteStrength > 0;
		activity.filter2Toolbar.setFilterEnabled(R.id.vignette, enabled);
	}

	@Override
	public void onSeekStopped(int progress) {
		// Converts the final position back to 0..255; live progress is ignored, so the preview
		// updates once per drag.
		activity.appData.stickerSettings.vignetteStrength = (int)ProgressRange.mapRange(progress, 0.0F, 255.0F);
		activity.refreshPreview();
	}

	@Override
	public void onSeekProgress(int progress) {
	}
}
