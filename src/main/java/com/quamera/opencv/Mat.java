/*
 * Each Mat owns the cv::Mat at nativePtr from construction until release, which frees it once and
 * zeroes the pointer so a second release does nothing. Nothing else frees native memory, so every
 * Mat a caller makes needs a release, as ShareHelper does in a finally block.
 */
package com.quamera.opencv;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Java handle of a native cv::Mat (part of the app's own OpenCV binding, missing from the
 * sources). nativePtr points to a heap cv::Mat in the library "afterfocus", which AppData loads.
 */
public class Mat {
    public long nativePtr;
    /** A buffer whose memory this Mat uses; held so it is not collected while in use. */
    private ByteBuffer data;

    private static native long nAlloc(int rows, int cols, int type, ByteBuffer data);
    private static native long nRoi(long ptr, int x, int y, int width, int height);
    private static native int nRows(long ptr);
    private static native int nCols(long ptr);
    private static native void nCopy(long src, long dst);
    private static native void nFree(long ptr);
    private static native ByteBuffer nData(long ptr);

    /** An empty matrix. */
    public Mat() {
        // Still allocates a native header through nAlloc, so it needs release too and can serve as
        // a copyTo destination.
        this(0, 0, 0, null);
    }

    /** Wraps and takes over a cv::Mat created by native code. */
    public Mat(long ptr) {
        nativePtr = ptr;
    }

    /** A zeroed matrix; type 0 is CV_8UC1, 24 is CV_8UC4. */
    public Mat(int rows, int cols, int type) {
        this(rows, cols, type, null);
    }

    /** A header over the memory of a direct buffer; no copy is made. */
    public Mat(int rows, int cols, int type, ByteBuffer data) {
        nativePtr = nAlloc(rows, cols, type, data);
        this.data = data;
    }

    /** The part of m inside r, sharing m's memory. */
    public Mat(Mat m, Rect r) {
        // Width and height come from the rect's edges: Rect(10, 20, 110, 70) gives a 100 x 50
        // region at 10, 20. The parent's buffer reference is kept so it stays reachable while the
        // region lives.
        nativePtr = nRoi(m.nativePtr, r.left, r.top, r.right - r.left, r.bottom - r.top);
        data = m.data;
    }

    public int rows() {
        return nRows(nativePtr);
    }

    public int cols() {
        return nCols(nativePtr);
    }

    public void copyTo(Mat dst) {
        nCopy(nativePtr, dst.nativePtr);
    }

    public void release() {
        if (nativePtr != 0) {
            nFree(nativePtr);
        }
        nativePtr = 0;
        data = null;
    }

    /** A new direct buffer over the pixels of a continuous matrix, at position 0. */
    public ByteBuffer getData() {
        return nData(nativePtr);
    }

    public ByteBuffer getBuffer() {
        return nData(nativePtr);
    }
}
