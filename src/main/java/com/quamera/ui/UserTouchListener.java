/*
 * Receives the single-finger touch stream passed on by ScrollImageView, including its synthetic
 * down and cancel events.
 */
package com.quamera.ui;

import android.view.MotionEvent;
import android.view.View;

public interface UserTouchListener
{
    void onTouch(final View view, final MotionEvent event);
}
