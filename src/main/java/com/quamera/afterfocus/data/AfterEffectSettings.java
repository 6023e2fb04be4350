/*
 * Holds the foreground and background effect ids with their strength, brightness and contrast, and
 * restores them from a Bundle under "after_effect.*" keys.
 */
package com.quamera.afterfocus.data;

import android.os.Bundle;

import com.quamera.afterfocus.data.FilterEffect.Id;

public class AfterEffectSettings {
	public Id effectId = Id.None;
	public int effectStrength = 100;
	public int bgEffectStrength = 100;
	public Id bgEffectId = Id.None;
	public int fgBrightness = 0;
	public int bgBrightness = 0;
	public int fgContrast = 0;
	public int bgContrast = 0;

	public void loadState(Bundle state) {
		// Both effect-id keys must be present, because Enum.valueOf throws on a null name. The
		// strengths fall back to 100 when absent, and brightness and contrast fall back to 0.
		effectId = Id.valueOf(state.getString("after_effect.effect_id"));
		effectStrength = state.getInt("after_effect.effect_strength", 100);
		bgEffectId = Id.valueOf(state.getString("after_effect.bg_effect_id"));
		bgEffectStrength = state.getInt("after_effect.bg_effect_strength", 100);
		fgBrightness = state.getInt("after_effect.fg_brightness");
		bgBrightness = state.getInt("after_effect.bg_brightness");
		fgContrast = state.getInt("after_effect.fg_contrast");
		bgContrast = state.getInt("after_effect.bg_contrast");
	}	
}
