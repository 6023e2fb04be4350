/*
 * Forwards the zoom-center dialog's click to EffectActivity.applyZoomCenter. It also passes the
 * center view captured at construction, so the handler can read the point the user set.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;

import com.quamera.afterfocus.ui.SetZoomBlurCenterView;

public final class ZoomCenterDialogListener implements DialogInterface.OnClickListener {
   public ZoomCenterDialogListener(EffectActivity activity, SetZoomBlurCenterView centerView) {
      this.activity = activity;
      this.centerView = centerView;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.applyZoomCenter(this.centerView, dialog, which);
   }

   private final EffectActivity activity;
   private final SetZoomBlurCenterView centerView;
}
