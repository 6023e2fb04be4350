/*
 * Binds one brightness or contrast seek bar to AfterEffectSettings. setupSeekBar loads the stored
 * value into the bar. onSeekStopped maps the final position back to -100..100, stores it and
 * redraws the preview. onClose then updates the toolbar button from the stored value.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.util.ProgressRange;

import com.quamera.afterfocus.data.AfterEffectSettings;
import com.quamera.afterfocus.ui.SeekBarCallback;

/**
 * Brightness or contrast from -100 to 100 for the active filter tab: 0 foreground, 1 background,
 * 2 both. Tab 2 shows the foreground value.
 */
class ThumbDialogListener implements SeekBarCallback {
	final EffectActivity activity;
	final int tab;
	final boolean isBright;
	final int buttonId;

	ThumbDialogListener(EffectActivity activity, int tab, boolean isBright, int buttonId) {
		this.activity = activity;
		this.tab = tab;
		this.isBright = isBright;
		this.buttonId = buttonId;
	}

	/**
	 * Tabs 0 and 2 both read the foreground, so on tab 2 a background value that differs stays
	 * hidden until the next stop overwrites it.
	 */
	private int getValue() {
		AfterEffectSettings settings = activity.appData.afterEffectSettings;
		if (tab == 1)
			return isBright ? settings.bgBrightness : settings.bgContrast;
		return isBright ? settings.fgBrightness : settings.fgContrast;
	}

	@Override
	public int setupSeekBar(View header, SeekBar seekBar) {
		int value = getValue();
		seekBar.setProgress(ProgressRange.toProgress(value, -100.0F, 100.0F));

		return value;
	}

	@Override
	public void onClose() {
		// The button stays enabled only while the value differs from 0.
		activity.filterToolbar.setFilterEnabled(buttonId, getValue() != 0);
	}

	@Override
	public void onSeekStopped(int progress) {
		int value = ProgressRange.mapRangeToInt(progress, -100.0F, 100.0F);
		AfterEffectSettings settings = activity.appData.afterEffectSettings;
		// Tab 2 passes both checks, so one stop sets the foreground and the background to the same
		// value.
		if (tab == 0 || tab == 2) {
			if (isBright) settings.fgBrightness = value;
			else settings.fgContrast = value;
		}
		if (tab == 1 || tab == 2) {
			if (isBright) settings.bgBrightness = value;
			else settings.bgContrast = value;
		}
		activity.refreshPreview();
	}

	/**
	 * Dragging changes nothing; the settings and the preview change only when the user lets go.
	 */
	@Override
	public void onSeekProgress(int progress) {
	}
}
