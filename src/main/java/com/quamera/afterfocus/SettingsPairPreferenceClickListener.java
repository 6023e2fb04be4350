/*
 * Forwards a preference click to the settings activity's onSaveDirClick with two preferences, the
 * one fixed at construction and the one actually clicked, and returns its result as the handled
 * flag.
 */
package com.quamera.afterfocus;

import android.preference.Preference;

public final class SettingsPairPreferenceClickListener implements Preference.OnPreferenceClickListener
{
    private final SettingsActivity       activity;
    private final Preference             preference;

    
    public SettingsPairPreferenceClickListener(final SettingsActivity _activity, final Preference _preference)
    {
        activity = _activity;
        preference = _preference;
    }

    
    @Override
    public final boolean onPreferenceClick(final Preference _preference)
    {
        return activity.onSaveDirClick(preference, _preference);
    }
}
