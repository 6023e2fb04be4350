/*
 * Runs foreground detection off the UI thread behind a non-cancelable spinner dialog, then opens
 * the cut tool in manual mode. AsyncTask calls onPreExecute before onPostExecute, so the dialog
 * always exists when it is dismissed.
 */
package com.quamera.afterfocus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.quamera.afterfocus_pro.R;

class AnalyzeTask extends AsyncTask<Void, Void, Void> {
    final CalibActivity activity;
    private ProgressDialog progressDialog;

    AnalyzeTask(CalibActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Blocks this worker thread until detection finishes, using the arguments 25 and 1.
        activity.appData.runForegroundDetection(25, 1);
        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        progressDialog.dismiss();

        // continue to the cut tool
        Intent intent = new Intent(activity, CutToolActivity.class);
        intent.putExtra("mode", "manual");        
        activity.startActivity(intent);        
    }

    @Override
    protected void onPreExecute() {
        // The last two arguments make the dialog indeterminate and not cancelable, so the user
        // cannot leave while analysis runs.
        progressDialog =
            ProgressDialog.show(activity,
                activity.getResources().getString(R.string.analyzing),
                activity.getResources().getString(R.string.analyzing_msg),
                true, false);        
    }
}
