package com.quamera.ui;

import android.content.DialogInterface;

/**
 * Reports one result per dialog: 0 for the positive button, 1 for negative, cancel or any other
 * dismissal.
 */
class DialogResultListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
    final DialogResultCallback callback;
    private boolean dismissed;
    
    DialogResultListener(final AlertHelper alertHelper, final DialogResultCallback callback) {
        this.callback = callback;
        this.dismissed = false;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        if (this.callback != null) {
            this.callback.onResult(1);
        }
        // Marks the result as reported, so onDismiss adds no second one.
        this.dismissed = true;
        dialogInterface.dismiss();
    }
    
    public void onClick(final DialogInterface dialogInterface, final int n) {
        switch (n) {
            case -2: {
                if (this.callback != null) {
                    this.callback.onResult(1);
                    break;
                }
                break;
            }
            case -1: {
                if (this.callback != null) {
                    this.callback.onResult(0);
                    break;
                }
                break;
            }
        }
        this.dismissed = true;
        dialogInterface.dismiss();
    }
    
    public void onDismiss(final DialogInterface dialogInterface) {
        // A dismissal without a click or cancel counts as 1.
        if (!this.dismissed && this.callback != null) {
            this.callback.onResult(1);
        }
    }
}
