package com.quamera.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.quamera.afterfocus_pro.R;

/**
 * Static helper that builds and shows a message dialog. The instance is only passed to its
 * listeners.
 */
public class AlertHelper
{
    private AlertHelper() {
    }
    
    /**
     * n is a title string resource, or -1 for none. n2 is the message resource, and the callback
     * may be null.
     */
    public static void showAlert(final Context context, final int n, final int n2, final DialogType dialogType, final DialogResultCallback dialogResultCallback) {
        final AlertHelper alertHelper = new AlertHelper();
        final DialogResultListener dialogResultListener = new DialogResultListener(alertHelper, dialogResultCallback);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (n != -1) {
            builder.setTitle(n);
        }
        builder.setMessage(n2);
        builder.setOnCancelListener(dialogResultListener);
        builder.setOnDismissListener(dialogResultListener);
        // Close, or a null type, gets a single OK button.
        if (dialogType != DialogType.YesNo && dialogType != DialogType.OkCancel) {
            builder.setPositiveButton(android.R.string.ok, dialogResultListener);
        }
        else {
            int n3;
            if (dialogType == DialogType.YesNo) {
                n3 = R.string.yes;
            }
            else {
                n3 = android.R.string.ok;
            }
            int n4;
            if (dialogType == DialogType.YesNo) {
                n4 = R.string.no;
            }
            else {
                n4 = android.R.string.cancel;
            }
            builder.setPositiveButton(n3, dialogResultListener);
            builder.setNegativeButton(n4, dialogResultListener);
        }
        final AlertDialog create = builder.create();
        // Search and menu keys are swallowed. Back still cancels and reports 1.
        create.setOnKeyListener(new MenuSearchKeyFilter(alertHelper));
        create.show();
    }
}
