package com.quamera.afterfocus.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class ToolbarManager {

    public ToolbarManager(View parentView, ViewGroup container) {
        this.parentView = parentView;
        this.container = container;
    }

    /**
     * panelId must be the id of the toolbar button in parentView, because updateSelection looks
     * the panel up by button id. Reusing a panelId replaces the mapping.
     */
    public ToolbarPanel createPanel(int panelId, int panelLayoutRes) {
        ToolbarPanel panel = new ToolbarPanel(this, panelLayoutRes, null);
        panels.put(panelId, panel);
        return panel;
    }

    /**
     * An active panel is always shown, so toggle closes it.
     */
    public boolean dismissActive() {
        if (activePanel != null) {
            activePanel.toggle();
            return true;
        } else
            return false;
    }

    /**
     * Update toolbar icon state appropriately to the given toolbar section button,
     * especially to keep the toolbar icon selected when its flyout panel is visible
     * @return true if this view is a Toolbar button
     */
    public boolean updateSelection(View button) {
        ToolbarPanel panel = panels.get(button.getId());
        if (panel != null) {
            // While the panel is shown, every toolbar button is cleared and then only this one is
            // selected. When it is hidden, only this button is deselected.
            if (panel.isShown()) {
                for (int viewId : panels.keySet())
                    parentView.findViewById(viewId).setSelected(false);
            }
            button.setSelected(panel.isShown());
            return true;
        }
        return false;
    }

    private Map<Integer, ToolbarPanel> panels = new HashMap<Integer, ToolbarPanel>();
    private View parentView;
    LayoutInflater inflater;
    ToolbarPanel activePanel;
    ViewGroup container;
    View seekBarView;
}
