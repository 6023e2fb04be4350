/*
 * Has no logic of its own: it passes the dialog and the button index straight through and keeps
 * only the activity from the constructor.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;

/**
 * Forwards the save-project dialog's overwrite button to onOverwriteConfirmed.
 */
public final class EffectSaveDialogListener implements DialogInterface.OnClickListener {
   public EffectSaveDialogListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onOverwriteConfirmed(dialog, which);
   }

   /**
    * Set once in the constructor; every click goes to this activity.
    */
   private final EffectActivity activity;
}
