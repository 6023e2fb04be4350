package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

/**
 * Passes the chosen dialog item index unchanged to EffectActivity.onShareChoice.
 */
public final class EffectIndexListener2 implements DialogResultCallback
{
    private final EffectActivity       activity;

    
    public EffectIndexListener2(final EffectActivity _activity)
    {
        activity = _activity;
    }

    
    @Override
    public final void onResult(final int which)
    {
        activity.onShareChoice(which);
    }
}
