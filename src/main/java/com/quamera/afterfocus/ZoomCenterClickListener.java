/*
 * Holds the EffectActivity given at construction; each click calls showCenterPicker on it and
 * passes the clicked view along, with no other state kept.
 */
package com.quamera.afterfocus;

import android.view.View;

/**
 * Forwards clicks on the zoom blur's set-center link to showCenterPicker with the clicked view.
 */
public final class ZoomCenterClickListener implements View.OnClickListener {
   public ZoomCenterClickListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.showCenterPicker(view);
   }

   private final EffectActivity activity;
}
