/*
 * Builds and shows an alert dialog whose buttons depend on the dialog type. One
 * DialogResultListener receives every click, cancel and dismiss and reports a single choice to the
 * optional callback. A MenuSearchKeyFilter on the created dialog handles its key events. Each call
 * creates its own AlertHelper instance and hands it to the listener and the filter.
 */
package com.quamera.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.quamera.afterfocus_pro.R;

public class AlertHelper
{
    /**
     * Private, so instances exist only inside showAlert.
     */
    private AlertHelper() {
    }
    
    /**
     * titleId is a title string resource, or -1 for none. messageId is the message resource, and the
     * callback may be null.
     */
    public static void showAlert(final Context context, final int titleId, final int messageId, final DialogType dialogType, final DialogResultCallback dialogResultCallback) {
        final AlertHelper alertHelper = new AlertHelper();
        final DialogResultListener dialogResultListener = new DialogResultListener(alertHelper, dialogResultCallback);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId != -1) {
            builder.setTitle(titleId);
        }
        builder.setMessage(messageId);
        builder.setOnCancelListener(dialogResultListener);
        builder.setOnDismissListener(dialogResultListener);
        // Close, or a null type, gets a single OK button; only YesNo and OkCancel get two buttons.
        if (dialogType != DialogType.YesNo && dialogType != DialogType.OkCancel) {
            builder.setPositiveButton(android.R.string.ok, dialogResultListener);
        }
        else {
            // YesNo uses the app's own yes and no strings, while OkCancel uses the platform's OK
            // and Cancel strings.
            int positiveTextId;
            if (dialogType == DialogType.YesNo) {
                positiveTextId = R.string.yes;
            }
            else {
                positiveTextId = android.R.string.ok;
            }
            int negativeTextId;
            if (dialogType == DialogType.YesNo) {
                negativeTextId = R.string.no;
            }
            else {
                negativeTextId = android.R.string.cancel;
            }
            builder.setPositiveButton(positiveTextId, dialogResultListener);
            builder.setNegativeButton(negativeTextId, dialogResultListener);
        }
        // The key listener is set on the created dialog rather than on the builder.
        final AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new MenuSearchKeyFilter(alertHelper));
        dialog.show();
    }
}
