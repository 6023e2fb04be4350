package com.quamera.share;

import android.content.Context;

/**
 * Stand-in for the sharing library's Picasa web albums client (sign-in and photo upload); the
 * service can't be reached, so LocalUpload signs in and keeps the upload in the local "picasa"
 * folder.
 */
public class PicasaClient {
    private String tokenSecret;

    /**
     * Signs in with the saved token, or anew without one, and answers the token to keep.
     */
    public String login(String savedToken) {
        String token = LocalUpload.signIn("picasa", savedToken);
        tokenSecret = Integer.toHexString(token.hashCode());
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public UploadResult upload(Context context, String token, String tokenSecret, String imagePath, String caption) {
        return LocalUpload.upload(context, "picasa", imagePath, caption);
    }
}
