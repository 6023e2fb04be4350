/*
 * Finishes a tool switch in CutToolActivity when the swap animation ends. The listener removes the
 * outgoing view, detaches the old cutout fragment, installs and shows nextTool, stores nextMode,
 * clears the switching flag, attaches the new fragment and refreshes the toolbar.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.view.animation.Animation;

class ViewSwapAnimationListener implements Animation.AnimationListener {
    final CutToolActivity cutToolActivity;
    final boolean animateLayers;
    final View outgoingView; 
    final View incomingView;
    final CutoutFragment nextTool;
    final FocusMode nextMode;

    ViewSwapAnimationListener(CutToolActivity cutToolActivity,
                              boolean animateLayers,
                              View outgoingView,
                              View incomingView,
                              CutoutFragment nextTool,
                              FocusMode nextMode) {
        this.cutToolActivity = cutToolActivity;
        this.animateLayers = animateLayers;
        this.outgoingView = outgoingView;
        this.incomingView = incomingView;
        this.nextTool = nextTool;
        this.nextMode = nextMode;
    }

    public void onAnimationStart(Animation anim) { }

    public void onAnimationRepeat(Animation anim) { }

    public void onAnimationEnd(Animation anim) {
        // put both views on hardware layers
        if (animateLayers) {
            // Done only when animateLayers is true, and only after the animation has run.
            outgoingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            incomingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        cutToolActivity.container.removeView(outgoingView);
        // detach the old cutout fragment and attach the new one
        cutToolActivity.cutoutFragment.detach();
        cutToolActivity.cutoutFragment = nextTool;
        cutToolActivity.cutoutFragment.getView().setVisibility(View.VISIBLE);
        cutToolActivity.mode = nextMode;
        // The flag is cleared before attach, so the new tool starts with the switch already marked
        // complete.
        cutToolActivity.switching = false;
        cutToolActivity.cutoutFragment.attach();

        // Runs last, after mode and cutoutFragment already hold the new values.
        cutToolActivity.refreshToolbar();
    }
}
