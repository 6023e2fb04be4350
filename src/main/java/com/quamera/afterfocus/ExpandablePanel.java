/*
 * Drives a collapsible panel: the toggle button animates the content view's height between zero
 * and its measured height, and clicks inside the content all go to one shared PanelClickListener.
 * That listener toggles views listed in selectedIds one by one, keeps one selected view per group,
 * then forwards the click to the optional outside listener. PanelHeightAnimatorListener applies
 * each animated height, and PanelToggleAnimatorListener flips expanded and the button icon only
 * when the animation ends.
 */
package com.quamera.afterfocus;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quamera.util.ViewTreeHelper;

import java.util.ArrayList;

class ExpandablePanel {
    /**
     * The full measured height of the content.
     */
    private int                               expandedHeight;
    /**
     * Keeps its old value for the whole 300 ms animation, so toggle reads it to choose the
     * direction.
     */
    boolean                                   expanded = true;

    ImageButton                               toggleButton;
    View                                      contentView;

    ArrayList                                 groups = new ArrayList();
    int[]                                     selectedIds = new int[0];

    private View.OnClickListener              internalClickListener = new PanelClickListener(this);
    View.OnClickListener                      clickListener;


    public ExpandablePanel(final View containerView, final int toggleButtonId, final int contentViewId) {
        toggleButton = (ImageButton)containerView.findViewById(toggleButtonId);
        contentView = containerView.findViewById(contentViewId);
        expanded = true;

        ViewTreeHelper.setOnClickListeners((ViewGroup)contentView, internalClickListener);
        toggleButton.setOnClickListener(internalClickListener);
    }


    public void toggle() {
        ValueAnimator animator;

        if(expanded) {
            // remember the full height the first time the panel is collapsed
            if(expandedHeight == 0) {
                // If the content measures 0 here, expandedHeight stays 0 and is measured again on
                // the next collapse.
                expandedHeight = contentView.getMeasuredHeight();
            }
            animator = ValueAnimator.ofInt(expandedHeight, 0);
        }
        else {
            animator = ValueAnimator.ofInt(0, expandedHeight);
        }

        animator.addUpdateListener(new PanelHeightAnimatorListener(this));
        animator.addListener(new PanelToggleAnimatorListener(this));
        animator.setDuration(300);
        animator.start();
    }


    public void setClickListener(final View.OnClickListener listener) {
        clickListener = listener;
    }

    public void addGroup(final int... ids) {
        groups.add(ids);
    }

    public void setSelectedIds(final int... ids) {
        selectedIds = ids;
    }
}
