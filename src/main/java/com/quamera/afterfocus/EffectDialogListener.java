package com.quamera.afterfocus;

import android.content.DialogInterface;

/**
 * Forwards the dialog's button to onSaveNewProjectConfirmed.
 */
public final class EffectDialogListener implements DialogInterface.OnClickListener {
   public EffectDialogListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialogInterface, int listener) {
      this.activity.onSaveNewProjectConfirmed(dialogInterface, listener);
   }

   private final EffectActivity activity;
}
