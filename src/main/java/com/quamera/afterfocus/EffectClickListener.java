/*
 * Hands the clicked view's id to the overlay; fadingOverlay is read at click time, so whichever
 * overlay the activity holds then gets it.
 */
package com.quamera.afterfocus;

import android.view.View;

/**
 * Forwards the clicks of the manual fading toolbar to the fading overlay.
 */
public final class EffectClickListener implements View.OnClickListener {
   public EffectClickListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.fadingOverlay.onActionSelected(view.getId());
   }

   private final EffectActivity activity;
}
