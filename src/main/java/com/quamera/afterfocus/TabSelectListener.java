/*
 * Refreshes the filter check marks of the one ToolbarPanel passed to the constructor whenever a
 * tab is selected. The chosen tab itself is not inspected.
 */
package com.quamera.afterfocus;

import com.google.android.material.tabs.TabLayout;
import com.quamera.afterfocus.ui.ToolbarPanel;

class TabSelectListener implements TabLayout.OnTabSelectedListener {
    final EffectActivity activity;
    final ToolbarPanel pageHost;

    TabSelectListener(EffectActivity activity, ToolbarPanel pageHost) {
        this.activity = activity;
        this.pageHost = pageHost;
    }

    public void onTabSelected(TabLayout.Tab tab) {
        activity.updateFilterChecks(pageHost); // update toolbar of current tab
    }

    /**
     * Unselecting or reselecting a tab needs no refresh.
     */
    public void onTabUnselected(TabLayout.Tab tab) { }
    public void onTabReselected(TabLayout.Tab tab) { }
}
