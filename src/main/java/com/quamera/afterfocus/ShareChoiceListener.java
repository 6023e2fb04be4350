/*
 * Adapter between a dialog and EffectActivity: the dialog reports the chosen index through
 * onResult, and onShareChoice decides what that index means.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

/**
 * Passes the share question's answer unchanged to EffectActivity.onShareChoice.
 */
public final class ShareChoiceListener implements DialogResultCallback
{
    private final EffectActivity       activity;

    
    public ShareChoiceListener(final EffectActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final void onResult(final int which)
    {
        activity.onShareChoice(which);
    }
}
