/*
 * Finishes a panel toggle when its animation ends: it flips expanded and shows the expand-more
 * icon after collapsing or the expand-less icon after expanding.
 */
package com.quamera.afterfocus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.quamera.afterfocus_pro.R;

class PanelToggleAnimatorListener extends AnimatorListenerAdapter {
    final ExpandablePanel     panel;

    PanelToggleAnimatorListener(final ExpandablePanel _panel) {
        panel = _panel;
    }


    @Override
    public void onAnimationEnd(final Animator animation) {
        // expanded still holds the state from before the animation, since toggle does not change
        // it.
        if(panel.expanded) {
            panel.toggleButton.setImageResource(R.drawable.ic_expand_more_black_24dp);
            panel.expanded = false;
        }
        else {
            panel.toggleButton.setImageResource(R.drawable.ic_expand_less_black_24dp);
            panel.expanded = true;
        }
    }
}
