/*
 * Removes a panel's view from the manager's container once its closing slide ends, so the view
 * stays attached while it slides out.
 */
package com.quamera.afterfocus.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ViewRemovalListener extends AnimatorListenerAdapter {

    ViewRemovalListener(ToolbarPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.manager.container.removeView(owner.view);
    }

    final ToolbarPanel owner;
}
