/*
 * Enumerates three submenu modes: Normal, TopSub and BottomSub.
 */
package com.quamera.afterfocus.ui;

public enum SubMenuMode {
    Normal,
    TopSub,
    BottomSub
}
