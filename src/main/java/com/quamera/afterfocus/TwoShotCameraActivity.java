/*
 * Creates its OrientationTracker once in onCreate at the normal sensor rate, enables it in
 * onResume and disables it in onPause, so sensor updates arrive only while the activity is in the
 * foreground.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Bundle;

/** Host of the two-shot capture; it follows the device's orientation while shown. */
public class TwoShotCameraActivity extends Activity {
	int orientation;
	private OrientationTracker orientationTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orientationTracker = new OrientationTracker(this, this, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		orientationTracker.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		orientationTracker.disable();
	}
}
