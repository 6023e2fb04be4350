/*
 * Two overloads, one per ad SDK's AdView class; each only calls destroy on the view it is given.
 */
package com.quamera.util;

/**
 * Frees the ad views of a screen that closes.
 */
public class AdViewReleaser {
	public static void releaseAdMob(com.google.ads.AdView adView) {
		adView.destroy();
	}

	public static void releaseTad(com.sktelecom.tad.AdView adView) {
		adView.destroy();
	}
}
