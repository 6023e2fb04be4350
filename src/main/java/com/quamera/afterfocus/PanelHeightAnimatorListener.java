/*
 * Applies each animated height value to the panel's content view by rewriting the height in its
 * layout params, which resizes the panel frame by frame.
 */
package com.quamera.afterfocus;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class PanelHeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ExpandablePanel   panel;


    PanelHeightAnimatorListener(final ExpandablePanel _panel) {
        panel = _panel;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final int currentHeight = (Integer)animation.getAnimatedValue();

        final ViewGroup.LayoutParams params = panel.contentView.getLayoutParams();
        params.height = currentHeight;

        // Setting the params again is what makes the view lay itself out anew.
        panel.contentView.setLayoutParams(params);
    }
}
