package com.quamera.util;

import android.content.Context;

/**
 * Keeps the application context; the device facts live in DeviceInfo.
 */
public class AppContextHolder {
	public static void init(Context context) {
		DeviceInfo.init(context);
	}
}
