/*
 * Mutable pair with public fields; the constructor stores both values as given, without checking
 * their sign.
 */
package com.quamera.opencv;

/**
 * A width and height in pixels (part of the app's own OpenCV binding, missing from the sources).
 */
public class IntSize {
    public int width;
    public int height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
