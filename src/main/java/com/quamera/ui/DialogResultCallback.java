/*
 * Receives a dialog's outcome: 0 for the positive button, 1 otherwise.
 */
package com.quamera.ui;

public interface DialogResultCallback
{
    void onResult(final int choice);
}
