package com.quamera.afterfocus;

import android.content.DialogInterface;

/**
 * Forwards the save dialog's button to onSaveConfirmed.
 */
public final class EffectSaveDialogListener implements DialogInterface.OnClickListener {
   public EffectSaveDialogListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialogInterface, int listener) {
      this.activity.onSaveConfirmed(dialogInterface, listener);
   }

   private final EffectActivity activity;
}
