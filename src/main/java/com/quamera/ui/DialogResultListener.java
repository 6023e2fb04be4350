/*
 * Turns a dialog's click, cancel and dismiss events into one callback result. The positive button
 * gives 0, while the negative button, a cancel, or a dismiss with no earlier result gives 1. Any
 * other button reports nothing but still marks the result as reported. The resultReported flag
 * stops onDismiss, which also fires after a click or cancel dismisses the dialog, from reporting a
 * second time.
 */
package com.quamera.ui;

import android.content.DialogInterface;

class DialogResultListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
    final DialogResultCallback callback;
    private boolean resultReported;
    
    DialogResultListener(final AlertHelper alertHelper, final DialogResultCallback callback) {
        this.callback = callback;
        this.resultReported = false;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        if (this.callback != null) {
            this.callback.onResult(1);
        }
        // The flag is set before dismiss, because dismissing runs onDismiss, which must already
        // see it.
        this.resultReported = true;
        dialogInterface.dismiss();
    }
    
    public void onClick(final DialogInterface dialogInterface, final int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                if (this.callback != null) {
                    this.callback.onResult(1);
                    break;
                }
                break;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                if (this.callback != null) {
                    this.callback.onResult(0);
                    break;
                }
                break;
            }
        }
        this.resultReported = true;
        dialogInterface.dismiss();
    }
    
    /**
     * Reports 1 only when the dialog closed without a click or cancel being handled first.
     */
    public void onDismiss(final DialogInterface dialogInterface) {
        if (!this.resultReported && this.callback != null) {
            this.callback.onResult(1);
        }
    }
}
