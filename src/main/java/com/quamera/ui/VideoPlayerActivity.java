/*
 * Plays the video whose URI string arrives in the intent's "uri" extra. Playback runs in a
 * title-less window with a centered, full-size video view and standard media controls. The
 * activity registers itself as the completion listener, so the player closes when playback ends.
 */
package com.quamera.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener
{
    private VideoView videoView;
    
    /**
     * Runs when playback reaches the end; finishing closes the player.
     */
    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.finish();
    }
    
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The title bar must be dropped before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A frame layout that fills the window holds the video view.
        final FrameLayout contentView = new FrameLayout(this);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.videoView = new VideoView(this);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.videoView.setLayoutParams(layoutParams);
        contentView.addView(this.videoView);
        this.setContentView(contentView);
        // The controller, completion listener and URI are all set before start is called.
        this.videoView.setMediaController(new MediaController(this));
        this.videoView.setOnCompletionListener(this);
        // The extra is parsed as a URI string, and playback is started right away.
        this.videoView.setVideoURI(Uri.parse(this.getIntent().getStringExtra("uri")));
        this.videoView.start();
    }
    
    public void onDestroy() {
        super.onDestroy();
    }
}
