/*
 * Maps the blur-type tab to an effect id and redraws both the toolbar and the preview. Positions
 * 0, 1 and 2 select lens, motion and zoom blur.
 */
package com.quamera.afterfocus;

import com.quamera.afterfocus.data.AppData;
import com.google.android.material.tabs.TabLayout;

class BlurTypeTabListener implements TabLayout.OnTabSelectedListener {
    final EffectActivity activity;

    BlurTypeTabListener(EffectActivity activity) {
        this.activity = activity;
    }

    public void onTabSelected(TabLayout.Tab tab) {
        // Any other position leaves effectId unchanged but still refreshes the toolbar and the
        // preview.
        switch (tab.getPosition()) {
            case 0: activity.appData.blurSettings.effectId = AppData.BlurEffectId.LensBlur; break;
            case 1: activity.appData.blurSettings.effectId = AppData.BlurEffectId.MotionBlur; break;
            case 2: activity.appData.blurSettings.effectId = AppData.BlurEffectId.ZoomBlur; break;
        }
        
        // update toolbar highlighting
        activity.setupBlurToolbar(activity.blurToolbar);
        // Runs after the toolbar update, so the preview renders with the newly chosen effect.
        activity.reloadPreview();
    }

    public void onTabUnselected(TabLayout.Tab tab) { }
    public void onTabReselected(TabLayout.Tab tab) { }
}
