package com.quamera.afterfocus;

import com.quamera.afterfocus.data.AppData$BlurEffectId;

/**
 * Sets the blur effect from the selected tab, then refreshes the toolbar and the preview.
 */
class BlurTypeTabListener implements com.google.android.material.tabs.d {
    final EffectActivity activity;

    BlurTypeTabListener(EffectActivity activity) {
        this.activity = activity;
    }

    public void b(com.google.android.material.tabs.i tab) {
        // Values 0, 1 and 2 pick lens, motion and zoom blur. Any other value keeps the current
        // effect but still refreshes.
        switch (tab.c()) {
            case 0: activity.appData.blurSettings.effectId = AppData$BlurEffectId.LensBlur; break;
            case 1: activity.appData.blurSettings.effectId = AppData$BlurEffectId.MotionBlur; break;
            case 2: activity.appData.blurSettings.effectId = AppData$BlurEffectId.ZoomBlur; break;
        }
        
        // update toolbar highlighting
        activity.initBlurToolbar(activity.blurToolbar);
        activity.reloadPreview();
    }

    public void a(com.google.android.material.tabs.i tab) { }
    public void c(com.google.android.material.tabs.i tab) { }
}
