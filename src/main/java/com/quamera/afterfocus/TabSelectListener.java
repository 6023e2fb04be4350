package com.quamera.afterfocus;

import com.quamera.afterfocus.ui.ToolbarPanel;

/**
 * On selection, rebuilds the content of the page host for the current tab.
 */
class TabSelectListener implements com.google.android.material.tabs.d {
    final EffectActivity activity;
    final ToolbarPanel pageHost;

    TabSelectListener(EffectActivity activity, ToolbarPanel pageHost) {
        this.activity = activity;
        this.pageHost = pageHost;
    }

    public void b(com.google.android.material.tabs.i tab) {
        activity.initTabContent(pageHost); // update toolbar of current tab
    }

    public void a(com.google.android.material.tabs.i tab) { }
    public void c(com.google.android.material.tabs.i tab) { }
}
