/*
 * Drives WebShareActivity under Robolectric through its share flow. start builds the launch intent
 * for one site. upload types a caption, taps OK and pumps the main looper until a toast appears.
 * Each test then checks that toast, the result code and the files on disk. LocalUpload writes the
 * uploads under the folder named by the system property quamera.share.dir, which setUp points into
 * a temporary folder and tearDown clears. The last test skips the UI and hands each UploadResult
 * straight to onUploadResult.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.quamera.afterfocus.data.AccountStore;
import com.quamera.afterfocus_pro.R;
import com.quamera.share.UploadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebShareActivityTest {
    /**
     * Indexed by site - 1, so site 1 is "sharing" and site 4 is "picasa". Each name is sent as
     * site_name and is also the subfolder under uploads where that site's copy is expected.
     */
    private static final String[] FOLDERS = {"sharing", "twitter", "flickr", "picasa"};
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private File uploads;
    private File photo;

    @Before
    public void setUp() throws Exception {
        uploads = folder.newFolder("uploads");
        System.setProperty("quamera.share.dir", uploads.getPath());
        photo = folder.newFile("photo.jpg");
        // A plain blue 120x80 JPEG; the upload must copy it byte for byte, so the test compares
        // file contents rather than pixels.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("quamera.share.dir");
    }

    /**
     * Builds the intent the activity reads (site, image_path, site_name, delete_file) and passes
     * it through setup, which runs create, start and resume; because of FOLDERS[site - 1], site
     * must be 1 to 4.
     */
    private ActivityController<WebShareActivity> start(int site, String path, boolean deleteFile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShareActivity.class)
                .putExtra("site", site).putExtra("image_path", path)
                .putExtra("site_name", FOLDERS[site - 1]).putExtra("delete_file", deleteFile);
        return Robolectric.buildActivity(WebShareActivity.class, intent).setup();
    }

    /** Types the caption, taps OK and waits for the upload's message. */
    private void upload(WebShareActivity activity, String caption) throws Exception {
        // Clears toasts from earlier uploads so the loop below waits for this upload's own
        // message.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.caption)).setText(caption);
        activity.findViewById(R.id.ok).performClick();
        // Each pass runs pending main-looper tasks and then sleeps 20 ms, until a toast shows or
        // 30 s pass; on timeout the toast stays null and the caller's assertions fail.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void eachSiteGetsTheImageAndCaption() throws Exception {
        for (int site = 1; site <= 4; site++) {
            WebShareActivity activity = start(site, photo.getPath(), false).get();
            upload(activity, "Blue sky " + site);

            assertEquals(activity.getString(R.string.uploading_success), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            File dir = new File(uploads, FOLDERS[site - 1]);
            // The copy keeps the photo's name under the site's folder, and the caption sits beside
            // it as photo.jpg.txt in UTF-8.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(dir, "photo.jpg").toPath()));
            assertEquals("Blue sky " + site, new String(Files.readAllBytes(new File(dir, "photo.jpg.txt").toPath()), StandardCharsets.UTF_8));
        }
        // After all four uploads, the test expects a token in each of the first three account
        // slots.
        AccountStore accounts = AccountStore.getInstance(RuntimeEnvironment.getApplication());
        for (int slot = 0; slot < 3; slot++)
            assertNotNull(accounts.getToken(slot));
    }

    @Test
    public void aMissingImageFailsAndTheScreenStays() throws Exception {
        // missing.jpg is never created, so the upload can't read the image; the failure toast
        // shows and the activity stays open.
        WebShareActivity activity = start(2, new File(folder.getRoot(), "missing.jpg").getPath(), false).get();
        upload(activity, "none");

        assertEquals(activity.getString(R.string.uploading_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelFinishesCanceledAndTheImageIsDeletedOnClose() {
        // Site 3 with delete_file set: the image must survive the cancel and be removed only when
        // the activity is destroyed.
        ActivityController<WebShareActivity> controller = start(3, photo.getPath(), true);
        WebShareActivity activity = controller.get();
        activity.findViewById(R.id.cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(photo.exists());
        controller.destroy();
        assertFalse(photo.exists());
    }

    @Test
    public void eachResultShowsItsMessageAndOnlySuccessFinishes() {
        // messages lines up by index with the order of UploadResult.values(), so adding or
        // reordering a constant means editing this array; a seventh constant would overrun it.
        UploadResult[] results = UploadResult.values();
        int[] messages = {R.string.uploading_success, R.string.uploading_failed, R.string.login_failed,
                R.string.cannot_connect, R.string.user_canceled, R.string.login_cyworld};
        for (int i = 0; i < results.length; i++) {
            WebShareActivity activity = start(1, photo.getPath(), false).get();
            activity.onUploadResult(results[i]);
            // Runs anything the call posted to the main thread before the toast is read.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(results[i] == UploadResult.Success, activity.isFinishing());
        }
        WebShareActivity activity = start(1, photo.getPath(), false).get();
        // A null result gets the same message as UploadFailed.
        activity.onUploadResult(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.uploading_failed), ShadowToast.getTextOfLatestToast());
    }
}
