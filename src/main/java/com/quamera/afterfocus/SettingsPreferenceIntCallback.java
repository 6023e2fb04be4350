/*
 * Passes a dialog's chosen index to the settings activity's updateSummary together with the
 * preference fixed at construction, so each callback instance serves one preference.
 */
package com.quamera.afterfocus;

import android.preference.Preference;

import com.quamera.ui.DialogResultCallback;

public final class SettingsPreferenceIntCallback implements DialogResultCallback
{
    private final SettingsActivity       activity;
    private final Preference             preference;

    
    public SettingsPreferenceIntCallback(final SettingsActivity _activity, final Preference _preference)
    {
        activity = _activity;
        preference = _preference;
    }

    
    @Override
    public final void onResult(final int which)
    {
        activity.updateSummary(preference, which);
    }
}
