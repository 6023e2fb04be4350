package com.quamera.afterfocus;

import android.content.DialogInterface;

/**
 * Forwards the overwrite dialog's button to onOverwriteConfirmed.
 */
public final class EffectConfirmDialogListener implements DialogInterface.OnClickListener {
   public EffectConfirmDialogListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialogInterface, int listener) {
      this.activity.onOverwriteConfirmed(dialogInterface, listener);
   }

   private final EffectActivity activity;
}
