/*
 * Forwards the given context unchanged to DeviceInfo.init, which stores it and reads the density
 * from it.
 */
package com.quamera.util;

import android.content.Context;

/**
 * Hands the application context to DeviceInfo, which keeps it with the device facts.
 */
public class AppContextHolder {
	public static void init(Context context) {
		DeviceInfo.init(context);
	}
}
