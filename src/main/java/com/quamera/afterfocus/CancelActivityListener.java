package com.quamera.afterfocus;

import android.app.Activity;

import com.quamera.ui.DialogResultCallback;

// finish the Activity after the user confirms this in a dialog
class CancelActivityListener implements DialogResultCallback {
    final CutoutFragment tool;

    CancelActivityListener(CutoutFragment tool) {
        this.tool = tool;
    }

    public void onResult(int choice) {
        // Only choice 0 ends the activity, reporting RESULT_CANCELED. Any other choice keeps it
        // open.
        if (choice == 0) {
            tool.activity.setResult(Activity.RESULT_CANCELED);
            tool.activity.finish();
        }
    }
}
