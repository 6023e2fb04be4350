/*
 * LoginTaskRunner callback for WebShareActivity's Picasa sharing; it ends in either
 * startPicasaUpload or onUploadResult.
 */
package com.quamera.afterfocus;

import com.quamera.share.UploadResult;
import com.quamera.util.LoginTaskRunner;

/**
 * Signs in to Picasa with the saved token off the UI thread; then keeps the token in slot 2 and
 * starts the upload, or reports LoginFailed when no token came back.
 */
final class PicasaLoginCallback implements LoginTaskRunner.Callback
{
    private final WebShareActivity       activity;
    private final String                 savedToken;

    
    PicasaLoginCallback(final WebShareActivity _activity, final String _savedToken)
    {
        activity = _activity;
        savedToken = _savedToken;
    }

    
    @Override
    public final Object login()
    {
        return activity.picasaClient.login(savedToken);
    }

    
    @Override
    public final void onLoginResult(final Object token)
    {
        // A null token ends the flow here with LoginFailed, and no upload starts.
        if (token == null) {
            activity.onUploadResult(UploadResult.LoginFailed);
            return;
        }
        activity.accountStore.setToken(2, (String) token);
        // The secret comes from picasaClient after its login call has run.
        activity.startPicasaUpload((String) token, activity.picasaClient.getTokenSecret());
    }
}
