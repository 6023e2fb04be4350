package com.quamera.afterfocus;

import android.content.DialogInterface;

import com.quamera.afterfocus.ui.SetZoomBlurCenterView;

/**
 * Forwards the dialog's button to applyZoomCenter, together with the center view given at
 * construction.
 */
public final class ZoomCenterDialogListener implements DialogInterface.OnClickListener {
   public ZoomCenterDialogListener(EffectActivity activity, SetZoomBlurCenterView setZoomBlurCenterView) {
      this.activity = activity;
      this.centerView = setZoomBlurCenterView;
   }

   public final void onClick(DialogInterface dialogInterface, int click) {
      this.activity.applyZoomCenter(this.centerView, dialogInterface, click);
   }

   private final EffectActivity activity;
   private final SetZoomBlurCenterView centerView;
}
