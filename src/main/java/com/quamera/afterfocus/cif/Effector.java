/*
 * Native image effects over Mat handles: a vignette, a named filter, a two-part filter and a
 * sticker effect sized in pixels. The two-part filter takes a mask plus fg and bg sets of
 * brightness, contrast, filter name and strength. Every method returns nothing and hands over only
 * nativePtr values and plain arguments.
 */
package com.quamera.afterfocus.cif;

import com.quamera.opencv.Mat;

public class Effector {
    native private static void Vignette(long ptr, int rate);
    native private static void Filter(long ptr, String name);
    native private static void Filter2(long image, long mask, float fgBrightness, float fgContrast, String fgFilterName, int fgStrength, float bgBrightness, float bgContrast, String bgFilterName, int bgStrength, boolean visible);
    native private static void StickerEffect(long image, long mask, int stickerSize);
    public static void applyVignette(Mat target, int rate)
    {
        Vignette(target.nativePtr, rate);
    }

    public static void applyDualFilter(final Mat image,
                                         final Mat mask,
                                         float fgBrightness, float fgContrast, String fgFilterName, int fgStrength,
                                         float bgBrightness, float bgContrast, String bgFilterName, int bgStrength, boolean visible)
    {

        // AppData supplies brightness and contrast as factors, which are its stored percentages
        // divided by 100.
        Filter2(image.nativePtr, mask.nativePtr, fgBrightness, fgContrast, fgFilterName, fgStrength, bgBrightness, bgContrast, bgFilterName, bgStrength, visible);
    }

    public static void applySticker(Mat image, Mat mask, int stickerSize)
    {
        StickerEffect(image.nativePtr, mask.nativePtr, stickerSize);
    }

    public static void applyFilter(Mat target, String name) {
        Filter(target.nativePtr, name);
    }
}
