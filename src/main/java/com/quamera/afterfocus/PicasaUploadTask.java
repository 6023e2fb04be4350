/*
 * Runnable that performs the Picasa upload with the token and secret fixed at construction.
 */
package com.quamera.afterfocus;

/**
 * Runs on its own thread: uploads the image with its caption to Picasa and passes the result to
 * onUploadResult.
 */
final class PicasaUploadTask implements Runnable
{
    private final WebShareActivity       activity;
    private final String                 token;
    private final String                 secret;

    
    PicasaUploadTask(final WebShareActivity _activity, final String _token, final String _secret)
    {
        activity = _activity;
        token = _token;
        secret = _secret;
    }

    
    @Override
    public final void run()
    {
        // Called on the worker thread, so onUploadResult must not touch views directly.
        activity.onUploadResult(activity.picasaClient.upload(activity, token, secret, activity.imagePath, activity.caption));
    }
}
