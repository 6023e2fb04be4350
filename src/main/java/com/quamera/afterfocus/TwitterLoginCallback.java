/*
 * The login half runs on the runner's worker thread, and its return value is handed to
 * onLoginResult. A non-null token is stored and passed, with the client's token secret, to
 * startTwitterUpload.
 */
package com.quamera.afterfocus;

import com.quamera.share.UploadResult;
import com.quamera.util.LoginTaskRunner;

/**
 * Signs in to Twitter with the saved token off the UI thread; then keeps the token in slot 0 and
 * starts the upload, or reports LoginFailed when no token came back.
 */
final class TwitterLoginCallback implements LoginTaskRunner.Callback
{
    private final WebShareActivity       activity;
    private final String                 savedToken;

    
    TwitterLoginCallback(final WebShareActivity _activity, final String _savedToken)
    {
        activity = _activity;
        savedToken = _savedToken;
    }

    
    @Override
    public final Object login()
    {
        return activity.twitterClient.login(savedToken);
    }

    
    @Override
    public final void onLoginResult(final Object token)
    {
        if (token == null) {
            activity.onUploadResult(UploadResult.LoginFailed);
            return;
        }
        // Only the token is kept in AccountStore; the secret is read back from twitterClient at
        // this point.
        activity.accountStore.setToken(0, (String) token);
        activity.startTwitterUpload((String) token, activity.twitterClient.getTokenSecret());
    }
}
