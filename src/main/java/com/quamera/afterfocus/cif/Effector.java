package com.quamera.afterfocus.cif;

import com.quamera.opencv.Mat;

/**
 * Static wrappers that hand native code the Mat pointers to work on; none of them returns a new
 * Mat.
 */
public class Effector {
    native private static void Vignette(long ptr, int rate);
    native private static void Filter(long ptr, String name);
    /**
     * Parameters come in two groups, as AppData.applyAfterEffects passes them: foreground
     * brightness, contrast, filter name and strength, then the same for the background.
     */
    native private static void Filter2(long image, long mask, float param1, float param2, String name1, int param3, float param4, float param5, String name2, int param6, boolean visible);
    native private static void StickerEffect(long image, long mask, int param);
    public static void applyVignette(Mat target, int rate)
    {
        Vignette(target.nativePtr, rate);
    }

    public static void applyDualFilter(final Mat image,
                                         final Mat mask,
                                         float param1, float param2, String name1, int param3,
                                         float param4, float param5, String name2, int param6, boolean visible)
    {

        Filter2(image.nativePtr, mask.nativePtr, param1, param2, name1, param3, param4, param5, name2, param6, visible);
    }

    public static void applySticker(Mat image, Mat mask, int param)
    {
        StickerEffect(image.nativePtr, mask.nativePtr, param);
    }

    public static void applyFilter(Mat target, String name) {
        Filter(target.nativePtr, name);
    }
}
