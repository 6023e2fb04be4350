/*
 * Dialog answer callback for EffectActivity's home question.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

/**
 * Answer 0 of the home question closes the effect screen and, through the result, the cut tool.
 */
public final class EffectExitListener implements DialogResultCallback {
   public EffectExitListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onResult(int choice) {
      // Any other answer leaves the screen open; setResult comes before finish so the result is
      // delivered.
      if (choice == 0) {
         this.activity.setResult(EditActivity.RESULT_FINISH);
         this.activity.finish();
      }
   }

   private final EffectActivity activity;
}
