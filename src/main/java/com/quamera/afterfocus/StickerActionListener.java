/*
 * Binds a seek bar to the sticker size ratio, which ranges from 0 to 100. Unlike the blur
 * listeners, it ignores live progress and writes the value only when dragging stops, then
 * refreshes the preview once. On close, the sticker filter button shows as enabled only if the
 * ratio is above 0.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.util.ProgressRange;

import com.quamera.afterfocus.ui.SeekBarCallback;
import com.quamera.afterfocus_pro.R;

class StickerActionListener implements SeekBarCallback {
	final EffectActivity activity;

	StickerActionListener(EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public int setupSeekBar(View header, SeekBar seekBar) {
		// Converts the stored 0..100 ratio to a bar position.
		seekBar.setProgress(ProgressRange.toProgress(activity.appData.stickerSettings.stickerSizeRatio, 0.0F, 100.0F));

		return activity.appData.stickerSettings.stickerSizeRatio;
	}

	@Override
	public void onClose() {
		// A ratio of 0 counts as off, so the button is disabled.
		boolean enabled = activity.appData.stickerSettings.stickerSizeRatio > 0;
		activity.filter2Toolbar.setFilterEnabled(R.id.sticker, enabled);
	}

	@Override
	public void onSeekStopped(int progress) {
		// Maps the final bar position back to 0..100 before storing it.
		activity.appData.stickerSettings.stickerSizeRatio = (int)ProgressRange.mapRange(progress, 0.0F, 100.0F);
		activity.refreshPreview();
	}

	@Override
	public void onSeekProgress(int progress) {
	}
}
