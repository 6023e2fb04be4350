/*
 * Carries upload results from worker threads to the UI.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows an upload result on the UI thread: the message whose string id obj holds; arg1 == 1
 * (success) finishes the activity with RESULT_OK, anything else leaves it open.
 */
final class ResultHandler extends Handler
{
    private final WebShareActivity       activity;

    
    ResultHandler(final WebShareActivity _activity)
    {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        activity = _activity;
    }

    
    @Override
    public final void handleMessage(final Message msg)
    {
        // Only the Twitter and Picasa uploads show a progress dialog, and showing it may fail.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        // obj must be an Integer string resource id; the cast fails on anything else.
        Toast.makeText(activity, (Integer) msg.obj, Toast.LENGTH_LONG).show();
        if (msg.arg1 == 1) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
