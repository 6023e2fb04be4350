/*
 * Converts linearly between percent progress and a value range, with toProgress undoing mapRange
 * up to rounding.
 */
package com.quamera.util;

/**
 * Maps between a value range and a seek bar's 0..100 progress.
 */
public class ProgressRange {
	/**
	 * Progress 0 gives from, 100 gives to; from may be larger than to.
	 */
	public static float mapRange(float progress, float from, float to) {
		return from + (to - from) * progress / 100.0f;
	}

	public static int mapRangeToInt(float progress, float from, float to) {
		return Math.round(mapRange(progress, from, to));
	}

	public static int toProgress(float value, float from, float to) {
		// Example: toProgress(20, 10, 50) is round(10 * 100 / 40) = 25, and mapRange(25, 10, 50)
		// gives 20 back.
		return Math.round((value - from) * 100.0f / (to - from));
	}
}
