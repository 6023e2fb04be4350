/*
 * Seek-bar callback for one filter's strength; every change is written to afterEffectSettings and
 * the preview is refreshed.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.afterfocus.data.AfterEffectSettings;
import com.quamera.afterfocus.ui.SeekBarCallback;

/**
 * Strength of the chosen filter, 0 to 100, for tab 0 foreground, 1 background or 2 both. A newly
 * chosen filter starts at full strength; the same filter again keeps its strength.
 */
class FilterToggleDialogListener implements SeekBarCallback {
	final EffectActivity activity;
	final boolean isUnchanged;
	final int tab;

	FilterToggleDialogListener(EffectActivity activity, boolean isUnchanged, int tab) {
		this.activity = activity;
		this.isUnchanged = isUnchanged;
		this.tab = tab;
	}

	private void applyStrength(int strength) {
		AfterEffectSettings settings = activity.appData.afterEffectSettings;
		// Tab 2 sets both fields, so a progress of 40 makes effectStrength and bgEffectStrength
		// 40; any other tab value changes nothing but still refreshes.
		if (tab == 0 || tab == 2) {
			settings.effectStrength = strength;
		}
		if (tab == 1 || tab == 2) {
			settings.bgEffectStrength = strength;
		}
		activity.refreshPreview();
	}

	@Override
	public int setupSeekBar(View header, SeekBar seekBar) {
		int strength = 100;
		if (isUnchanged) {
			// For tab 2 only effectStrength is read, so the bar shows the foreground value.
			strength = (tab == 1) ? activity.appData.afterEffectSettings.bgEffectStrength : activity.appData.afterEffectSettings.effectStrength;
		}
		else {
			// A new filter is applied at 100 right away, before any drag.
			applyStrength(strength);
		}
		seekBar.setProgress(strength);

		return strength;
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onSeekStopped(int progress) {
		applyStrength(progress);
	}

	@Override
	public void onSeekProgress(int progress) {
	}
}
