/*
 * Forwards a preference click to the settings activity's openWebsite and returns its result as the
 * flag saying whether the click was handled.
 */
package com.quamera.afterfocus;

import android.preference.Preference;

public final class SettingsSecondaryPreferenceClickListener implements Preference.OnPreferenceClickListener
{
    private final SettingsActivity       activity;

    
    public SettingsSecondaryPreferenceClickListener(final SettingsActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        return activity.openWebsite(preference);
    }
}
