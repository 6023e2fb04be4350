package com.quamera.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Full-screen player for the "uri" string extra. Completion finishes the activity.
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener
{
    private VideoView videoView;
    
    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.finish();
    }
    
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        this.requestWindowFeature(1);
        final FrameLayout contentView = new FrameLayout(this);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.videoView = new VideoView(this);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // 17 is Gravity.CENTER.
        layoutParams.gravity = 17;
        this.videoView.setLayoutParams(layoutParams);
        contentView.addView(this.videoView);
        this.setContentView(contentView);
        final MediaController mediaController = new MediaController(this);
        this.videoView.setMediaController(mediaController);
        this.videoView.setOnCompletionListener(this);
        // The "uri" extra is required; Uri.parse throws on null.
        this.videoView.setVideoURI(Uri.parse(this.getIntent().getStringExtra("uri")));
        this.videoView.start();
    }
    
    public void onDestroy() {
        super.onDestroy();
    }
}
