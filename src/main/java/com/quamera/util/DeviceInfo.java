/*
 * Static state shared across the app: maxMemoryMb is fixed when the class loads, while appContext
 * stays null and density stays 1.0 until init is called.
 */
package com.quamera.util;

import android.content.Context;

/**
 * Application context, screen density and heap size, read once by init.
 */
public class DeviceInfo {
	public static Context appContext;
	public static float density = 1.0f;
	/**
	 * The heap this process may use, in MB. Below 32 and 24 the save paths shrink their work.
	 */
	public static int maxMemoryMb = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));

	public static void init(Context context) {
		appContext = context;
		density = context.getResources().getDisplayMetrics().density;
	}
}
