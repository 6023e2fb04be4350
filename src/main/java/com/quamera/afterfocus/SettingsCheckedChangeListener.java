/*
 * Forwards each checked change of a radio group to the settings activity's onEditModeChanged,
 * passing the group and the newly checked id unchanged.
 */
package com.quamera.afterfocus;

import android.widget.RadioGroup;

public final class SettingsCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
{
    private final SettingsActivity       activity;

    
    public SettingsCheckedChangeListener(final SettingsActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId)
    {
        activity.onEditModeChanged(group, checkedId);
    }
}
