package com.quamera.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Set on every AlertHelper dialog; returning true consumes the key.
 */
class MenuSearchKeyFilter implements DialogInterface.OnKeyListener
{
    MenuSearchKeyFilter(final AlertHelper alertHelper) {
    }
    
    // swallows the search (84) and menu (82) keys
    public boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        return n == 84 || n == 82;
    }
}
