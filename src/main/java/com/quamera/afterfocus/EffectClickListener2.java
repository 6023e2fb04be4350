package com.quamera.afterfocus;

import android.view.View;

/**
 * Forwards clicks to showCenterPicker with the clicked view.
 */
public final class EffectClickListener2 implements View.OnClickListener {
   public EffectClickListener2(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.showCenterPicker(view);
   }

   private final EffectActivity activity;
}
