/*
 * Forwards seek bar events to a SeekBarCallback. Every progress change, whether from the user or
 * from code, goes to onSeekProgress, and the value on release goes to onSeekStopped.
 */
package com.quamera.afterfocus.ui;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener(ToolbarPanel owner, SeekBarCallback listener, boolean dimWhileDragging) {
        this.owner = owner;
        this.listener = listener;
        this.dimWhileDragging =  dimWhileDragging;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        listener.onSeekProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // showSeekBar passes its fullColor flag here, so only a full-color panel, which stays
        // visible while the seek bar is open, fades out during a drag.
        if (dimWhileDragging)
            owner.view.animate().alpha(0).setDuration(80).start();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onSeekStopped(seekBar.getProgress());
        if (dimWhileDragging)
            owner.view.animate().alpha(1).setDuration(80).start();
    }

    final ToolbarPanel owner;
    final SeekBarCallback listener;
    final boolean dimWhileDragging;
}
