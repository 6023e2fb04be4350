/*
 * Plain holder filled by readImageInfo; a 4000 x 3000 file with a 90 degree rotation has a display
 * size of 3000 x 4000.
 */
package com.quamera.util;

/**
 * What ImageUtil.readImageInfo found in an image file: the stored size, the EXIF rotation in
 * degrees, the size shown once rotated, and the power-of-two sample size for the canvas.
 */
public class ImageInfo {
	public int width;
	public int height;
	public int orientation;
	public int displayWidth;
	public int displayHeight;
	public int sampleSize;
}
