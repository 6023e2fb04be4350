/*
 * Checks that QuameRaAppsActivity lists two apps, with row 1 showing the stickit title and
 * description, and that tapping that row asks to view the app's market page.
 */
package com.quamera.afterfocus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamera.afterfocus_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuameRaAppsActivityTest {
    @Test
    public void rowsShowTheAppsAndATapOpensItsStorePage() {
        QuameRaAppsActivity activity = Robolectric.buildActivity(QuameRaAppsActivity.class).setup().get();
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(activity.getString(R.string.stickit), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.stickit_desc), ((TextView) row.findViewById(R.id.desc)).getText().toString());

        shadowOf(list).performItemClick(1);

        // Robolectric records started activities instead of launching them, so the intent is read
        // back here.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quamera.stickit", store.getDataString());
    }
}
