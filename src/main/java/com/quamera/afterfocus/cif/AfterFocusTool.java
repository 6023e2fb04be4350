/*
 * Thin bindings from Mat objects to native routines. Each public method passes a Mat's nativePtr,
 * and passes enum arguments by ordinal(), so reordering BlurType or BlurDirection changes the
 * integer the native side receives. Methods that get a long handle back wrap it in a new Mat,
 * while fadeBackground returns nothing and works on the mask it is given. AppData drives the
 * calls: adjustForeground builds the mask, fadeBackground grades it, and blur applies it to the
 * photo.
 */
package com.quamera.afterfocus.cif;

import com.quamera.opencv.IntSize;
import com.quamera.opencv.Mat;

public class AfterFocusTool {
    native private static long CropTransparencyAndConvertTomRGBA(long ptr);
    native private static long Blur(long imageNative, long maskNative, int blurType, int kernelSize, int sharpen, int param1, int param2, boolean visible, BlurCallback callback);
    native private static long AdjustForeground(long maskNative, int dstWidth, int dstHeight, boolean blurBackground, boolean antialias, int featherKernelSize);
    native private static void FadeBackground(long maskNative, int direction, double start, double end);
    native private static boolean IsBinary(long maskNative);

    native private static double FindObjectBottom(long maskNative);

    public static Mat cropTransparency(Mat image)
    {
        return new Mat(CropTransparencyAndConvertTomRGBA(image.nativePtr));
    }

    public static Mat blur(Mat image, Mat mask, BlurType blurType, int kernelSize, int sharpen, int param1, int param2, boolean preview, BlurCallback callback)
    {
        return new Mat(Blur(image.nativePtr, mask.nativePtr, blurType.ordinal(), kernelSize, sharpen, param1, param2, preview, callback));
    }

    public static Mat adjustForeground(Mat mask, IntSize viewSize, boolean blurBackground, boolean antialias, int featherKernelSize)
    {
        // viewSize is split into two plain ints for the native call.
        return new Mat(AdjustForeground(mask.nativePtr, viewSize.width, viewSize.height, blurBackground, antialias, featherKernelSize));
    }

    public static void fadeBackground(Mat mask, BlurDirection direction, double start, double end)
    {
        FadeBackground(mask.nativePtr, direction.ordinal(), start, end);
    }

    public static double findObjectBottom(Mat mat)
    {
        return FindObjectBottom(mat.nativePtr);
    }

    public static boolean isBinary(Mat mat) {
        return IsBinary(mat.nativePtr);
    }
}
