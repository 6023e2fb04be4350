/*
 * Thin wrappers over native code: resize takes raw nativePtr values, while threshold takes Mats
 * and unwraps them, so every matrix passed must be live and unreleased.
 */
package com.quamera.opencv;

/**
 * OpenCV functions on native matrices (part of the app's own OpenCV binding, missing from the
 * sources); the library "afterfocus" implements them.
 */
public class OpenCV {
    /** cv::resize; the interpolation codes are OpenCV's (1 linear, 2 cubic). */
    public static native void resize(long src, long dst, int width, int height, double fx, double fy, int interpolation);

    private static native void nThreshold(long src, long dst, double thresh, double maxval, int type);

    /** cv::threshold; type 0 is THRESH_BINARY. */
    public static void threshold(Mat src, Mat dst, double thresh, double maxval, int type) {
        // With type 0, pixels above thresh become maxval and the rest 0; thresh 127 with maxval
        // 255 gives a 0/255 mask.
        nThreshold(src.nativePtr, dst.nativePtr, thresh, maxval, type);
    }
}
