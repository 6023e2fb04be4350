/*
 * Immutable row data: the three ints are resource ids and packageName is the store package, all
 * final and set once in the constructor.
 */
package com.quamera.afterfocus.ui;

/**
 * One row of the apps list: its icon, title and description resources and its store package.
 */
class AppItem {

    AppItem(QuameRaAppsActivity owner, int iconRes, int titleRes, int descRes, String packageName) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.packageName = packageName;
    }

    final int iconRes;
    final int titleRes;
    final int descRes;
    final String packageName;
}
