/*
 * Base for background tasks that show a non-cancelable progress dialog with a resource message
 * before the work starts and close it once the result is delivered. The message string is resolved
 * once, in the constructor.
 */
package com.quamera.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class ProgressTask extends AsyncTask
{
    private ProgressDialog progressDialog;
    private Context context;
    private String message;
    
    public ProgressTask(final Context context, final int messageId) {
        this.context = context;
        this.message = context.getResources().getString(messageId);
    }
    
    /**
     * A subclass that overrides this must call through, or the dialog stays open.
     */
    protected void onPostExecute(final Object result) {
        this.progressDialog.dismiss();
    }
    
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.context, null, this.message, false, false);
    }
}
