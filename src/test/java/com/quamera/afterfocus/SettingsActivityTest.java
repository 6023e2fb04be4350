/*
 * Robolectric tests of the settings screen, each tapping a preference row as a user would and
 * checking both the stored AppPrefs value and the row's summary. setUp fixes the save folder, save
 * size and edit method before the activity is built, so the screen starts from known values. The
 * dialogs are then driven through their buttons, with the main looper idled after each step so
 * their listeners run.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus.ui.HelpDialog;
import com.quamera.afterfocus_pro.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private AppPrefs prefs;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
        // Stored before the activity is built, because the rows take their summaries from these
        // values when the screen is created.
        prefs.setSaveDir(folder.getRoot());
        prefs.setInt(3, 2048);
        prefs.setString(9, "none");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the preference's row as a user would. */
    private Preference click(String key) {
        // Rows are found by preference key rather than position; a missing key fails with that key
        // as the message.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                // Idling the main looper runs the work the click posted, so the dialog it opens
                // exists when this returns.
                shadowOf(Looper.getMainLooper()).idle();
                return (Preference) item;
            }
        }
        throw new AssertionError(key);
    }

    private AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveSizeIsStoredAndShown() {
        Preference size = click("save_image_size");
        // Item 1 of the size list stands for 1024, which is stored in key 3 and shown as "1024
        // pixels".
        shadowOf(latestAlert()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1024, prefs.getInt(3));
        assertEquals("1024 pixels", size.getSummary().toString());
    }

    @Test
    public void aSaveFolderIsChosenAlsoAfterMakingANewOne() {
        Preference saveDir = click("save_dir");
        AlertDialog chooser = latestAlert();
        // The neutral button starts a new folder; its name dialog becomes the newest alert while
        // the chooser stays open beneath it.
        press(chooser, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog nameDialog = latestAlert();
        ((EditText) shadowOf(nameDialog).getView()).setText("trips");
        press(nameDialog, DialogInterface.BUTTON_POSITIVE);
        // After trips is created, the chooser's positive button picks it, which shows the new
        // folder became the chooser's selection.
        press(chooser, DialogInterface.BUTTON_POSITIVE);

        String trips = new File(folder.getRoot(), "trips").getAbsolutePath();
        assertEquals(trips, prefs.getStringPref(11));
        assertEquals(trips, saveDir.getSummary().toString());
        assertFalse(chooser.isShowing());
    }

    @Test
    public void theDefaultEditMethodIsStored() {
        click("edit_method");
        AlertDialog dialog = latestAlert();
        // The dialog's view is the radio group, and each button is tagged with the method it
        // stores.
        RadioGroup group = (RadioGroup) shadowOf(dialog).getView();
        ((RadioButton) group.findViewWithTag("manual")).performClick();

        // Tapping a choice stores it and closes the dialog without any OK button.
        assertEquals("manual", prefs.getStringPref(9));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resettingShowsTheHelpAgain() {
        // Key 7 false and edit method "smart" are the values reset must undo: key 7 becomes true
        // and key 9 returns to "none".
        prefs.setBoolean(7, false);
        prefs.setString(9, "smart");
        click("reset_data");
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(prefs.getBoolean(7));
        assertEquals("none", prefs.getStringPref(9));
    }

    @Test
    public void helpOpensAndTheWebSiteIsViewed() {
        click("help_manual");
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click("website");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link opened is exactly the website address string resource.
        assertEquals(app.getString(R.string.settings_website_address), view.getDataString());
    }
}
