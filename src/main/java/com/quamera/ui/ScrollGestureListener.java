/*
 * Pans a ScrollImageView by translating its shared imageMatrix along scroll gestures and
 * reapplying it; flings are consumed without moving the image.
 */
package com.quamera.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final ScrollImageView scrollView;
    
    ScrollGestureListener(final ScrollImageView scrollView) {
        this.scrollView = scrollView;
    }
    
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        return true;
    }
    
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // The distances are the previous position minus the current one, so they are negated to
        // move the image with the finger.
        this.scrollView.imageMatrix.postTranslate(-distanceX, -distanceY);
        this.scrollView.setImageMatrix(this.scrollView.imageMatrix);
        return true;
    }
}
