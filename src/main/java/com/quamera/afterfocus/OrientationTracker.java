/*
 * Rounds the angle reported by OrientationEventListener to 0, 90, 180 or 270 degrees and stores it
 * in the activity's orientation field.
 */
package com.quamera.afterfocus;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationTracker extends OrientationEventListener {
	final TwoShotCameraActivity activity;

	OrientationTracker(TwoShotCameraActivity activity, Context context, int rate) {
		super(context, rate);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// Each bucket is 90 degrees wide and centered on its angle: 350 gives 0, 100 gives 90, 200
		// gives 180 and 300 gives 270. ORIENTATION_UNKNOWN (-1) is below 45, so it gives 0.
		if (315 <= orientation || orientation < 45)
			activity.orientation = 0;
		else if (45 <= orientation && orientation < 135)
			activity.orientation = 90;
		else if (135 <= orientation && orientation < 225)
			activity.orientation = 180;
		else
			activity.orientation = 270;
	}
}
