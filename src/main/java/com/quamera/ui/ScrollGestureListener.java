package com.quamera.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final ScrollImageView scrollView;
    
    ScrollGestureListener(final ScrollImageView scrollView) {
        this.scrollView = scrollView;
    }
    
    /**
     * Flings are consumed without moving the image.
     */
    public boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float n, final float n2) {
        return true;
    }
    
    /**
     * Distances are old minus new position, so they are negated to move the image with the finger.
     */
    public boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float n, final float n2) {
        this.scrollView.imageMatrix.postTranslate(-n, -n2);
        this.scrollView.setImageMatrix(this.scrollView.imageMatrix);
        return true;
    }
}
