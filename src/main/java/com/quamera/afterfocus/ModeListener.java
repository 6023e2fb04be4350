/*
 * Forwards the mode chosen in ModeDialog, such as "smart", "manual" or "ai", to openMode on the
 * TitleActivity.
 */
package com.quamera.afterfocus;

public final class ModeListener implements ModeSelectListener {
    private final TitleActivity activity;

    public ModeListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onModeSelected(String mode) {
        this.activity.openMode(mode);
    }
}
