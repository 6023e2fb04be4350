package com.sktelecom.tad;

/**
 * Stand-in for the banner view of the T ad SDK: this build shows no ads, so the view
 * has nothing to load or free.
 */
public class AdView {
	public void destroy() {
	}
}
