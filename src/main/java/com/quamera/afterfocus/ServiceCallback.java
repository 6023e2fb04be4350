/*
 * SharingClient callback for WebShareActivity.
 */
package com.quamera.afterfocus;

import com.quamera.share.SharingClient;

/**
 * Once signed in to the sharing service, uploads the image with its caption and passes the result
 * to onUploadResult.
 */
final class ServiceCallback implements SharingClient.Callback
{
    private final WebShareActivity       activity;

    
    ServiceCallback(final WebShareActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final void onSignedIn()
    {
        // The upload starts only after sign-in, and its result goes straight to onUploadResult.
        activity.onUploadResult(activity.sharingClient.upload(activity.imagePath, activity.caption));
    }
}
