package com.quamera.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the sharing library's client of its own sharing service, which signs in through a
 * screen of its own; the service can't be reached, so sign-in succeeds at once and an upload is
 * kept by LocalUpload in the local "sharing" folder.
 */
public class SharingClient {
    public interface Callback {
        void onSignedIn();
    }

    private final Activity activity;

    public SharingClient(Activity activity) {
        this.activity = activity;
    }

    public void start(Callback callback) {
        callback.onSignedIn();
    }

    /**
     * The stand-in starts no sign-in screen, so no result comes back to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public UploadResult upload(String imagePath, String caption) {
        return LocalUpload.upload(activity, "sharing", imagePath, caption);
    }
}
