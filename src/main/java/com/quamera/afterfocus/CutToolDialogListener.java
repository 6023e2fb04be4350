/*
 * Passes the exit dialog's click, with its dialog and button index unchanged, to
 * CutToolActivity.onExitConfirmed.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;

public final class CutToolDialogListener implements DialogInterface.OnClickListener {
   public CutToolDialogListener(CutToolActivity cutToolActivity) {
      this.activity = cutToolActivity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onExitConfirmed(dialog, which);
   }

   private final CutToolActivity activity;
}
