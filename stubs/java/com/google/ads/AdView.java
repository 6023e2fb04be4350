package com.google.ads;

/**
 * Stand-in for the AdMob banner view of the Google ads SDK: this build shows no ads, so the view
 * has nothing to load or free.
 */
public class AdView {
	/**
	 * Does nothing here, where the SDK's AdView releases its ad.
	 */
	public void destroy() {
	}
}
