/*
 * Vignette strength, sticker size percentage and colour-mask flag, restored by readFromBundle;
 * absent keys read as 0 or false.
 */
package com.quamera.afterfocus.data;

import android.os.Bundle;

public class StickerSettings {

    public int vignetteStrength = 0;
    public int stickerSizeRatio = 0;
    public boolean colorMask = false;

    public StickerSettings() {
    }

    public void readFromBundle(Bundle bundle) {
        vignetteStrength = bundle.getInt("vignette_strength");
        stickerSizeRatio = bundle.getInt("sticker_size_ratio");
        colorMask = bundle.getBoolean("color_mask");
    }
}
