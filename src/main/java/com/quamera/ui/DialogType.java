/*
 * Chooses the button set for showAlert: OK only, yes/no, or OK/cancel.
 */
package com.quamera.ui;

public enum DialogType
{
    Close, 
    YesNo, 
    OkCancel;
}
