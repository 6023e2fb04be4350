package com.quamera.share;

import android.content.Context;

/**
 * Stand-in for the sharing library's Flickr client (authorization in the browser and photo
 * upload); the service can't be reached, so LocalUpload authorizes at once and keeps the upload
 * in the local "flickr" folder.
 */
public class FlickrClient {
    public interface Callback {
        /**
         * Called with the token to keep once authorized.
         */
        void onAuthorized(String token);
    }

    /**
     * Calls back at once on the caller's thread, and upload below ignores the token.
     */
    public void authorize(Context context, String savedToken, Callback callback) {
        callback.onAuthorized(LocalUpload.signIn("flickr", savedToken));
    }

    public UploadResult upload(Context context, String token, String imagePath, String caption) {
        return LocalUpload.upload(context, "flickr", imagePath, caption);
    }
}
