/*
 * Finishes a tab switch only when the slide-in animation ends. Until then currentTab still holds
 * the old tab, which is read here, removed from the container and disposed before the new tab
 * takes its place. switching stays true for the whole animation and is cleared only after
 * currentTab and currentMode point at the new tab; onShow runs last.
 */
package com.quamera.afterfocus;

import android.view.animation.Animation;

/**
 * Ends EditActivity.switchMode once the new tab has slid in: it becomes the current tab and the
 * old one is removed and disposed.
 */
class TabTransitionListener implements Animation.AnimationListener {
    final EditActivity activity;
    final EditTab newTab;
    final EditMode newMode;

    TabTransitionListener(EditActivity activity, EditTab newTab, EditMode newMode) {
        this.activity = activity;
        this.newTab = newTab;
        this.newMode = newMode;
    }

    public void onAnimationStart(Animation anim) { }

    public void onAnimationRepeat(Animation anim) { }

    public void onAnimationEnd(Animation anim) {
        EditTab oldTab = activity.currentTab;
        activity.tabContainer.removeView(oldTab.rootView);
        oldTab.dispose();

        activity.currentTab = newTab;
        activity.currentMode = newMode;
        activity.switching = false;
        newTab.onShow();
    }
}
