/*
 * Checks BlurEffectSettings on its own: a Bundle round trip through saveState and loadState, and
 * how setFading sets the range and mode for each fading type.
 */
package com.quamera.afterfocus.data;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurEffectSettingsTest {
    @Test
    public void settingsSurviveSaveAndLoad() {
        BlurEffectSettings settings = new BlurEffectSettings();
        settings.effectId = AppData.BlurEffectId.ZoomBlur;
        settings.antialias = false;
        settings.blurCenterXRatio = 0.25f;
        settings.apertureNumSides = 1001;
        settings.hilightThreshold = 200;
        // For a manual type, the first number becomes the start and the second the end, even when
        // the start is larger, here 0.7 and 0.4; the mode becomes 1.
        settings.setFading(null, AppData.FadingType.ManualRightToLeft, 0.7f, 0.4f);
        Bundle state = new Bundle();
        settings.saveState(state);

        // A fresh instance, so every checked value can only come from the Bundle.
        BlurEffectSettings loaded = new BlurEffectSettings();
        loaded.loadState(state);

        assertEquals(AppData.BlurEffectId.ZoomBlur, loaded.effectId);
        assertEquals(false, loaded.antialias);
        assertEquals(0.25f, loaded.blurCenterXRatio, 0);
        assertEquals(1001, loaded.apertureNumSides);
        assertEquals(200, loaded.hilightThreshold);
        assertEquals(AppData.FadingType.ManualRightToLeft, loaded.getFadingType());
        assertEquals(1, loaded.getFadingMode());
        assertEquals(0.7f, loaded.getFadingStart(), 0);
        assertEquals(0.4f, loaded.getFadingEnd(), 0);
    }

    @Test
    public void eachFadingTypeSetsItsOwnRange() {
        BlurEffectSettings settings = new BlurEffectSettings();
        // Natural without a depth map: arguments given as 0.8, 0.3 come back as start 0.3 and end
        // 0.8.
        settings.setFading(null, AppData.FadingType.Natural, 0.8f, 0.3f);
        assertEquals(0.3f, settings.getFadingStart(), 0);
        assertEquals(0.8f, settings.getFadingEnd(), 0);

        // NoFading keeps the range that was already set, so the start stays 0.3.
        settings.setFading(null, AppData.FadingType.NoFading, 0.1f, 0.1f);
        assertEquals(AppData.FadingType.NoFading, settings.getFadingType());
        assertEquals(0.3f, settings.getFadingStart(), 0);

        // Bottom ignores its arguments and uses 0.5 to 1.0, with mode 2.
        settings.setFading(null, AppData.FadingType.Bottom, 0.1f, 0.1f);
        assertEquals(0.5f, settings.getFadingStart(), 0);
        assertEquals(1.0f, settings.getFadingEnd(), 0);
        assertEquals(2, settings.getFadingMode());

        settings.setFading(null, AppData.FadingType.ManualLeftToRight, 0.6f, 0.2f);
        assertEquals(3, settings.getFadingMode());
        assertEquals(0.6f, settings.getFadingStart(), 0);
    }
}
