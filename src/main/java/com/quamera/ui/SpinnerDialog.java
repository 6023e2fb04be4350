/*
 * A dialog in the app's spinner style whose only content is a wrap-content progress bar.
 */
package com.quamera.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quamera.afterfocus_pro.R;

public class SpinnerDialog extends Dialog
{
    public SpinnerDialog(final Context context) {
        super(context, R.style.spinner_dialog);
    }
    
    /**
     * Creates, fills and shows the spinner in one call; the caller keeps the returned dialog in
     * order to dismiss it later.
     */
    public static SpinnerDialog createSpinner(final Context context) {
        final SpinnerDialog spinnerDialog = new SpinnerDialog(context);
        spinnerDialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spinnerDialog.show();
        return spinnerDialog;
    }
}
