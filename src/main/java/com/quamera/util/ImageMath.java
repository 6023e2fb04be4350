/*
 * fitRect scales by the tighter of the two ratios: fitting 200 x 100 into a 100 x 100 frame gives
 * scale 0.5 and a 100 x 50 rect, and with center a top offset of 25.
 */
package com.quamera.util;

import android.graphics.RectF;

/**
 * Fitting one rectangle into another.
 */
public class ImageMath {
	/**
	 * Scales a width x height image to fit the frame at left, top keeping its aspect ratio, centred
	 * in the frame when center is set, and writes the result into out.
	 */
	public static void fitRect(float left, float top, float frameWidth, float frameHeight, float width, float height, boolean center, RectF out) {
		float scale = Math.min(frameWidth / width, frameHeight / height);
		float w = width * scale;
		float h = height * scale;
		float x = left + (center ? (frameWidth - w) / 2 : 0);
		float y = top + (center ? (frameHeight - h) / 2 : 0);
		out.set(x, y, x + w, y + h);
	}
}
