/*
 * Forwards every preference change to the settings activity's onImageSizeChanged; the boolean it
 * returns decides, as OnPreferenceChangeListener defines, whether the new value is stored.
 */
package com.quamera.afterfocus;

import android.preference.Preference;

public final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    private final SettingsActivity       activity;

    
    public SettingsPreferenceChangeListener(final SettingsActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue)
    {
        return activity.onImageSizeChanged(preference, newValue);
    }
}
