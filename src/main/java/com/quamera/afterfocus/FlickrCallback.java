/*
 * Flickr client callback for WebShareActivity.
 */
package com.quamera.afterfocus;

import com.quamera.share.FlickrClient;

/**
 * Once Flickr has authorized, keeps the token in slot 1, uploads the image with its caption and
 * passes the result to onUploadResult.
 */
final class FlickrCallback implements FlickrClient.Callback
{
    private final WebShareActivity       activity;

    
    FlickrCallback(final WebShareActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final void onAuthorized(final String token)
    {
        // The token is stored before the upload, so it is kept even if the upload fails.
        activity.accountStore.setToken(1, token);
        activity.onUploadResult(activity.flickrClient.upload(activity, token, activity.imagePath, activity.caption));
    }
}
