/*
 * Dialog answer callback for EffectActivity's save question, with no logic of its own.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

/**
 * Passes the save question's answer unchanged to EffectActivity.onSaveChoice.
 */
public final class SaveChoiceListener implements DialogResultCallback {
   public SaveChoiceListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onResult(int choice) {
      this.activity.onSaveChoice(choice);
   }


   private final EffectActivity activity;
}
