/*
 * Reads imagePath and caption from the activity when run starts, not at construction. It calls
 * onUploadResult on this worker thread, so that method must not assume it runs on the UI thread.
 */
package com.quamera.afterfocus;

/**
 * Runs on its own thread: posts the image with its caption to Twitter and passes the result to
 * onUploadResult.
 */
final class TwitterUploadTask implements Runnable
{
    private final WebShareActivity       activity;
    private final String                 token;
    private final String                 secret;

    
    TwitterUploadTask(final WebShareActivity _activity, final String _token, final String _secret)
    {
        activity = _activity;
        token = _token;
        secret = _secret;
    }

    
    @Override
    public final void run()
    {
        activity.onUploadResult(activity.twitterClient.upload(activity, token, secret, activity.imagePath, activity.caption));
    }
}
