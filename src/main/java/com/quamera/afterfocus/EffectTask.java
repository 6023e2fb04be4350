/*
 * Standard AsyncTask: the pre and post steps run on the UI thread, and the rebuild runs on a
 * worker thread.
 */
package com.quamera.afterfocus;

import android.os.AsyncTask;

import com.quamera.ui.SpinnerDialog;

/**
 * Rebuilds the blurred image off the UI thread behind a spinner, then refreshes the preview.
 */
final class EffectTask extends AsyncTask
{
    private SpinnerDialog spinnerDialog;
    final EffectActivity  activity;
    
    
    EffectTask(EffectActivity _activity)
    {
        super();
        activity = _activity;
    }
    
    @Override
    protected void onPreExecute()
    {
        spinnerDialog = SpinnerDialog.createSpinner(activity);
        // Not cancelable, so the spinner cannot be dismissed while the rebuild still runs.
        spinnerDialog.setCancelable(false);
    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
        // Runs off the UI thread, so rebuildBlurredImage must not touch views.
        activity.rebuildBlurredImage();
        return null;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        spinnerDialog.dismiss();
        activity.refreshPreview();
    }
}
