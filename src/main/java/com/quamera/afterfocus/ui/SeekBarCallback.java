/*
 * Lets a seek bar's owner configure it and receive its progress, release and close events.
 */
package com.quamera.afterfocus.ui;

import android.view.View;
import android.widget.SeekBar;

public interface SeekBarCallback {
    public int setupSeekBar(View seekBarContainer, SeekBar seekBar);
    public void onClose();
    public void onSeekStopped(int progress);
    public void onSeekProgress(int progress);
}
