package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

/**
 * Passes the chosen index unchanged to onExitChoice's counterpart, onExportChoice.
 */
public final class EffectIndexListener implements DialogResultCallback {
   public EffectIndexListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onResult(int i) {
      this.activity.onExportChoice(i);
   }


   private final EffectActivity activity;
}
