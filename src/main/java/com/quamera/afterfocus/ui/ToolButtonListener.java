package com.quamera.afterfocus.ui;

import android.view.View;

import com.quamera.util.ArrayUtils;

class ToolButtonListener implements View.OnClickListener {

    ToolButtonListener(ToolbarPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View source) {
        int viewId = source.getId();

        // An id found in both arrays behaves as exclusive, because this check runs first.
        if (ArrayUtils.contains(panel.exclusiveIds, viewId)) {
            // A button within the group must be selected, and only one of them may
            // be selected at one time.
            for (int exclusiveId : panel.exclusiveIds) {
                // Every exclusive id must exist in the panel view. Clicking the button that is
                // already selected leaves it selected.
                panel.view.findViewById(exclusiveId).setSelected(exclusiveId == viewId);
            }
        }
        else if (ArrayUtils.contains(panel.toggleIds, viewId)) {
            // A toggle button may be selected or unselected freely
            View v = panel.view.findViewById(viewId);
            // Selection changes before clickListener runs, so the listener sees the new state.
            v.setSelected(!v.isSelected());
        }
        // Otherwise, there is no selection effect for this view

        if (panel.clickListener != null)
            panel.clickListener.onClick(source);
    }

    final ToolbarPanel panel;
}
