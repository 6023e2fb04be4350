/*
 * Drives DirectoryChooser's dialog in Robolectric. setUp makes a temporary root that holds one
 * folder, photos, and one plain file, sets that root as the save folder and opens the chooser
 * there. The tests move through rows with onItemClick and press the dialog's buttons. They then
 * check toasts, alert messages, currentDir and the saved preference, while results collects every
 * value the chooser passes to its callback.
 */
package com.quamera.afterfocus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final List<Integer> results = new ArrayList<Integer>();
    private Activity activity;
    private DirectoryChooser chooser;
    private File photos;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.getInstance(activity).setSaveDir(folder.getRoot());
        photos = folder.newFolder("photos");
        // A plain file, which must not appear among the rows.
        folder.newFile("not-a-folder.txt");
        chooser = new DirectoryChooser(activity, folder.getRoot().getPath(), results::add);
        chooser.show();
    }

    private List<String> rows() {
        ListView list = (ListView) chooser.dialog.findViewById(R.id.sub_dir);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    /**
     * Clicks, then runs the work that the click posted to the main looper, so any dialog or toast
     * it opens exists before the assertions.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String latestMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void listsSubfoldersUnderAParentEntryThatGoesUp() {
        // Row 0 is the up entry and folders follow it; the text file is left out.
        assertEquals(List.of(activity.getString(R.string.up_to_parent_dir), "photos"), rows());

        // Row 1 opens photos, and the dialog title shows its absolute path; row 0 then goes back
        // to the root.
        chooser.onItemClick(null, null, 1, 1);
        assertEquals(photos.getAbsolutePath(), shadowOf(chooser.dialog).getTitle().toString());
        chooser.onItemClick(null, null, 0, 0);
        assertEquals(folder.getRoot().getAbsolutePath(), chooser.currentDir.getAbsolutePath());

        // The root has no parent entry.
        assertTrue(chooser.listDirectory(new File("/")));
        assertFalse(rows().contains(activity.getString(R.string.up_to_parent_dir)));
    }

    @Test
    public void aFolderThatIsGoneIsRefusedWithItsMessage() {
        // The rows were built while photos existed, so row 1 still names it; tapping it shows the
        // cannot-access toast and currentDir stays at the root.
        assertTrue(photos.delete());
        chooser.onItemClick(null, null, 1, 1);
        assertEquals(activity.getString(R.string.cannot_access_dir), ShadowToast.getTextOfLatestToast());
        assertEquals(folder.getRoot().getAbsolutePath(), chooser.currentDir.getAbsolutePath());

        File gone = new File(folder.getRoot(), "gone");
        assertTrue(gone.mkdir());
        // gone is listed while it exists and then deleted, so the OK press below meets a folder
        // that has vanished.
        assertTrue(chooser.listDirectory(gone));
        assertTrue(gone.delete());
        press(chooser.dialog, DialogInterface.BUTTON_POSITIVE);
        // OK on a vanished folder shows an alert, keeps the chooser open, leaves string pref 11 at
        // the root set in setUp and calls back nothing.
        assertEquals(activity.getString(R.string.cannot_access_dir), latestMessage());
        assertTrue(chooser.dialog.isShowing());
        assertEquals(folder.getRoot().getAbsolutePath(), AppPrefs.getInstance(activity).getStringPref(11));
        assertTrue(results.isEmpty());
    }

    @Test
    public void aNewFolderIsMadeAndListedButNotOverAnExistingName() {
        // The neutral button opens a name prompt; photos already exists, so creating it is refused
        // with an alert.
        press(chooser.dialog, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("photos");
        press(nameDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.cannot_create_dir), latestMessage());

        press(chooser.dialog, DialogInterface.BUTTON_NEUTRAL);
        nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("summer");
        press(nameDialog, DialogInterface.BUTTON_POSITIVE);
        // A new name creates the folder and moves the chooser into it; going up then lists it
        // among the root's rows.
        assertEquals(new File(folder.getRoot(), "summer").getAbsolutePath(), chooser.currentDir.getAbsolutePath());
        chooser.onItemClick(null, null, 0, 0);
        assertTrue(rows().contains("summer"));
    }
}
