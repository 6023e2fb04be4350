/*
 * Dismisses the help dialog it was built with whenever the view it is attached to is clicked.
 */
package com.quamera.afterfocus;

import android.view.View;

class DialogCloseClickListener implements View.OnClickListener {
    final HelpDialog  dialog;


    DialogCloseClickListener(final HelpDialog _dialog) {
        dialog = _dialog;
    }


    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
