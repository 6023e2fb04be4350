/*
 * Forwards a preference click to the settings activity's onHelpClick and returns its result, which
 * tells the framework whether the click was handled.
 */
package com.quamera.afterfocus;

import android.preference.Preference;

public final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener
{
    private final SettingsActivity       activity;

    
    public SettingsPreferenceClickListener(final SettingsActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        return activity.onHelpClick(preference);
    }
}
