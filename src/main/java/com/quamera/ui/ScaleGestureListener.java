/*
 * Applies pinch gestures to a ScrollImageView. Each scale step multiplies the view's shared
 * imageMatrix about the pinch focus, updates the view's running scale, and pushes the matrix back
 * to the view.
 */
package com.quamera.ui;

import android.view.ScaleGestureDetector;

class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
{
    final ScrollImageView scrollView;
    
    ScaleGestureListener(final ScrollImageView scrollView) {
        this.scrollView = scrollView;
    }
    
    public boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        final float scaleFactor = scaleGestureDetector.getScaleFactor();
        this.scrollView.imageMatrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        // Running product of the steps: for example, 1.1 and then 1.2 starting from 1.0 give 1.32.
        // ScrollImageView raises the value to minScale on finger up if it has dropped below.
        this.scrollView.scale *= scaleFactor;
        this.scrollView.setImageMatrix(this.scrollView.imageMatrix);
        return true;
    }
    
    /**
     * Returning true accepts the gesture, so onScale calls follow.
     */
    public boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
        return true;
    }
    
    public void onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
    }
}
