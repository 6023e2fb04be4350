package com.quamera.afterfocus;

import android.app.Activity;

import com.quamera.ui.DialogResultCallback;

/**
 * Answer 0 of the home question closes the effect screen and, through the result, the cut tool.
 */
public final class EffectExitListener implements DialogResultCallback {
   public EffectExitListener(EffectActivity activity) {
      this.activity = activity;
   }

   public final void onResult(int i) {
      if (i == 0) {
         // The value of EditActivity.RESULT_FINISH, which is not in the build yet.
         this.activity.setResult(Activity.RESULT_FIRST_USER);
         this.activity.finish();
      }
   }

   private final EffectActivity activity;
}
