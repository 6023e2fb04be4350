/*
 * Shows the zoom and pan help layout as a frameless dialog, with a close button and an optional
 * do-not-show-again box whose state the dismiss listener saves.
 */
package com.quamera.afterfocus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;

class HelpDialog extends Dialog {
    private boolean           showDoNotShowAgain = true;


    public HelpDialog(final Context context, final boolean _showDoNotShowAgain) {
        super(context, R.style.frameless_dialog);
        showDoNotShowAgain = _showDoNotShowAgain;
    }



    /**
     * Shows the dialog when forced or when the stored flag at key 12 is true; a forced showing
     * hides the checkbox, since !force is passed.
     */
    public static void showIfNeeded(final Context context, final boolean force) {
        if(force || AppPrefs.getInstance(context).getBoolean(12)) {
            new HelpDialog(context, !force).show();
        }
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_pan_help);

        if(!showDoNotShowAgain) {
            findViewById(R.id.do_not_show_again).setVisibility(View.GONE);
        }

        setOnDismissListener(new HelpDialogDismissListener(this));
        findViewById(R.id.close_popup).setOnClickListener(new DialogCloseClickListener(this));
    }
}
