/*
 * A click adapter for the background-removed screen, so that one listener object can be handed to
 * every view under its root.
 */
package com.quamera.afterfocus;

import android.view.View;

/**
 * Forwards every click to the activity's handleClick with the clicked view.
 */
public final class BgRemovedClickListener implements View.OnClickListener {
   public BgRemovedClickListener(BgRemovedActivity bgRemovedActivity) {
      this.activity = bgRemovedActivity;
   }

   public final void onClick(View view) {
      this.activity.handleClick(view);
   }

   private final BgRemovedActivity activity;
}
