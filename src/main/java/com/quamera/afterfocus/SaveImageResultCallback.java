/*
 * Forwards a confirmation dialog's choice to onConfirmResult on the SaveImageTask it was created
 * with.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

public final class SaveImageResultCallback implements DialogResultCallback {
    private final SaveImageTask task;

    public SaveImageResultCallback(SaveImageTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(int choice) {
        this.task.onConfirmResult(choice);
    }
}
