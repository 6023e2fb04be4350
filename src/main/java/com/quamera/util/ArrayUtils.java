/*
 * Linear scans: an empty array gives -1 and false, and a repeated value gives its first index.
 */
package com.quamera.util;

/**
 * Lookups in int arrays.
 */
public class ArrayUtils {
	/**
	 * Returns the first index of value, or -1.
	 */
	public static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static boolean contains(int[] array, int value) {
		return indexOf(array, value) != -1;
	}
}
