package com.quamera.afterfocus;

import android.view.View;

/**
 * Forwards every click to the activity's handleClick with the clicked view.
 */
public final class BgRemovedClickListener2 implements View.OnClickListener {
   public BgRemovedClickListener2(BgRemovedActivity bgRemovedActivity) {
      this.activity = bgRemovedActivity;
   }

   public final void onClick(View view) {
      this.activity.handleClick(view);
   }

   private final BgRemovedActivity activity;
}
