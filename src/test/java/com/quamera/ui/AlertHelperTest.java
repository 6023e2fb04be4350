/*
 * Checks that AlertHelper.showAlert reports exactly one value to its callback however a dialog is
 * closed.
 */
package com.quamera.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertHelperTest {
    private final List<Integer> results = new ArrayList<Integer>();

    private AlertDialog show(DialogType type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each call uses a new activity, and the dialog is fetched as the latest one shown.
        AlertHelper.showAlert(activity, -1, android.R.string.ok, type, results::add);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void eachWayOfClosingReportsOneResult() {
        show(DialogType.YesNo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        show(DialogType.YesNo).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        show(DialogType.OkCancel).cancel();
        show(DialogType.Close).dismiss();
        ShadowLooper.idleMainLooper();

        // Positive gives 0; negative, cancel and dismiss give 1. A button click also closes its
        // dialog, so four entries show that the close is not reported a second time.
        assertEquals(List.of(0, 1, 1, 1), results);
    }
}
