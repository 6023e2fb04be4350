/*
 * Robolectric tests of the start screen: choosing a photo through the system picker, importing it,
 * asking how to cut it, and remembering that answer. pick drives the open control, hands back a
 * file as the picker would, and waits until the busy dialog closes. choose then answers the mode
 * dialog, a fragment found by its tag. The last test covers start-up when the native image library
 * is flagged as not loaded.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;

import java.io.File;
import java.io.FileWriter;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private AppPrefs prefs;
    private TitleActivity activity;

    @Before
    public void setUp() {
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setSaveDir(folder.getRoot());
        // Edit method "none" means no remembered mode, so every pick asks first unless a test
        // stores one.
        prefs.setString(9, "none");
        activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
    }

    /** Opens the picker with the title screen's control and hands it the file, as the system would. */
    private void pick(File file) throws Exception {
        activity.findViewById(R.id.open_photo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The result is fed back against the very intent the screen started, which is how the
        // screen matches it to its request.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Taken right after the result, so it is the loading dialog the import raises; once it
        // closes, the import has finished.
        Dialog spinner = ShadowDialog.getLatestDialog();
        Photos.waitUntil(() -> !spinner.isShowing());
    }

    private ModeDialog modeDialog() {
        // Null whenever the mode dialog was not shown, which some tests check for.
        return (ModeDialog) activity.getSupportFragmentManager().findFragmentByTag("mode");
    }

    private void choose(int mode, boolean remember) throws Exception {
        View view = modeDialog().getView();
        if (remember) {
            // Ticking do-not-show-again before choosing is what makes the mode get stored.
            view.findViewById(R.id.do_not_show_again).performClick();
        }
        view.findViewById(mode).performClick();
        view.findViewById(R.id.next).performClick();
        // Peek rather than get leaves the started intent for the test to read.
        Photos.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void aPickedPhotoIsImportedAndTheModeIsAsked() throws Exception {
        AppData appData = AppData.getInstance();
        // A project label left from an earlier open must be cleared by importing a plain photo.
        appData.label = new File(folder.getRoot(), "prj_1000.afp").getAbsolutePath();
        pick(Photos.photo(folder.getRoot(), "picked.png"));

        assertNull(appData.label);
        // The picked photo is copied to open.tmp in the save folder, and its 120 by 80 size is
        // recorded.
        assertEquals(new File(folder.getRoot(), "open.tmp").getAbsolutePath(), appData.getImagePath());
        assertEquals(120, appData.getImageWidth());
        assertEquals(80, appData.getImageHeight());
        assertTrue(modeDialog().getDialog().isShowing());
    }

    @Test
    public void aRememberedModeOpensTheCutToolWithoutAsking() throws Exception {
        File photo = Photos.photo(folder.getRoot(), "picked.png");
        pick(photo);
        choose(R.id.manual, true);
        assertEquals("manual", shadowOf(activity).getNextStartedActivity().getStringExtra("mode"));
        assertEquals("manual", prefs.getStringPref(9));

        // Second pick: with "manual" stored, no dialog appears and the cut tool starts directly.
        pick(photo);
        assertNull(modeDialog());
        Intent cutTool = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutToolActivity.class.getName(), cutTool.getComponent().getClassName());
        assertEquals("manual", cutTool.getStringExtra("mode"));
    }

    @Test
    public void theAutomaticCutStoresTheSubjectAsTheDepthMap() throws Exception {
        pick(Photos.photo(folder.getRoot(), "picked.png"));
        // The automatic choice, even with remember ticked, leaves the stored mode at "none" and
        // opens the cut tool in manual mode with a computed depth map.
        choose(R.id.ai, true);

        Intent cutTool = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutToolActivity.class.getName(), cutTool.getComponent().getClassName());
        assertEquals("manual", cutTool.getStringExtra("mode"));
        assertEquals("none", prefs.getStringPref(9));
        Mat depthMap = AppData.getInstance().getDepthMap();
        assertEquals(120, depthMap.cols());
        assertEquals(80, depthMap.rows());
        // One byte per pixel in rows of 120, so 40 * 120 + 60 is pixel (60, 40) inside the subject
        // and 10 * 120 + 10 is (10, 10) in the background.
        assertEquals(255, depthMap.getData().get(40 * 120 + 60) & 0xFF);
        assertEquals(0, depthMap.getData().get(10 * 120 + 10) & 0xFF);
    }

    @Test
    public void aFileThatIsNoImageIsRefused() throws Exception {
        File text = folder.newFile("notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("no image here");
        }
        pick(text);

        // A file that does not decode as an image gives this toast and never reaches the mode
        // dialog.
        assertEquals(activity.getString(R.string.image_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(modeDialog());
    }

    @Test
    public void withoutTheImageLibraryTheAppSaysSoAndCloses() {
        // libraryLoaded is static, so the finally block restores it; otherwise every later test in
        // the run would start without the library.
        AppData.libraryLoaded = false;
        try {
            TitleActivity closing = Robolectric.buildActivity(TitleActivity.class).setup().get();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(closing.getString(R.string.lib_error), shadowOf(alert).getMessage());
            // The activity stays open until the alert is acknowledged, and finishes only after
            // that.
            assertFalse(closing.isFinishing());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(closing.isFinishing());
        } finally {
            AppData.libraryLoaded = true;
        }
    }
}
