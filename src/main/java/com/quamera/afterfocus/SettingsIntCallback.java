/*
 * Passes the choice made in a dialog to the settings activity's onDataReset, which decides what
 * each answer does.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

public final class SettingsIntCallback implements DialogResultCallback
{
    private final SettingsActivity       activity;

    
    public SettingsIntCallback(final SettingsActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final void onResult(final int which)
    {
        activity.onDataReset(which);
    }
}
