/*
 * Key listener for alert dialogs: returning true marks a key as handled so the dialog does nothing
 * more with it, and false passes the key on.
 */
package com.quamera.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuSearchKeyFilter implements DialogInterface.OnKeyListener
{
    MenuSearchKeyFilter(final AlertHelper alertHelper) {
    }
    
    // swallows the search and menu keys
    public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Both the down and up events of those keys are consumed, since the action is not checked.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
    }
}
