/*
 * Closes the seek bar that a toolbar panel shares with its manager. It removes the seek bar from
 * the container, makes the container's other children visible again, clears the panel's
 * seekBarActive flag, fades the panel back in if it was dimmed, and reports onClose when the
 * tapped view is the close button.
 */
package com.quamera.afterfocus.ui;

import android.view.View;
import android.view.ViewGroup;

import com.quamera.afterfocus_pro.R;

class CloseClickListener implements View.OnClickListener {

    CloseClickListener(ToolbarPanel owner, ViewGroup parent, boolean fullColor, SeekBarCallback listener) {
        this.owner = owner;
        this.container = parent;
        this.fullColor = fullColor;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        container.removeView(owner.manager.seekBarView);
        for (int childIndex = 0; childIndex < container.getChildCount(); childIndex++) {
            View child = container.getChildAt(childIndex);
            child.setVisibility(View.VISIBLE);
        }

        owner.seekBarActive = false;
        // showSeekBar faded the panel to alpha 0 only when fullColor was false, so only that case
        // needs restoring.
        if (!fullColor)
            owner.view.animate().alpha(1).setDuration(80).start();

        if (v.getId() == R.id.close)
            listener.onClose();
    }

    final ToolbarPanel owner;
    final ViewGroup container;
    final boolean fullColor;
    final SeekBarCallback listener;
}
