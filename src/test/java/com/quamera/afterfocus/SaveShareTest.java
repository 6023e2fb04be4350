/*
 * Robolectric tests of the photo editor's output paths: saving the edited JPEG, sharing it, saving
 * a background-free PNG, saving and overwriting a project, and failing on a save folder that
 * cannot be made. Each test loads a generated photo through EffectScreen and starts the editor. It
 * then drives the editor through menu items and the dialogs they raise, calling waitForTasks after
 * each answer so background saving has finished before files, toasts and dialogs are checked.
 * setUp points saving at a fresh temporary folder, and restoreHeap puts back the static heap size
 * that some tests lower.
 */
package com.quamera.afterfocus;

import static com.quamera.afterfocus.EffectScreen.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.util.DeviceInfo;

import org.junit.After;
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

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private File saveDir;
    private AppPrefs prefs;
    private EffectActivity activity;
    /**
     * Read when each test instance is made, before any test lowers DeviceInfo.maxMemoryMb, so
     * restoreHeap can put back the real value. The field is static, so a lowered value would
     * otherwise carry into later tests.
     */
    private final int heap = DeviceInfo.maxMemoryMb;

    @Before
    public void setUp() throws Exception {
        // A new folder per test, so counting files in it only sees what that test saved.
        saveDir = folder.newFolder("save");
        EffectScreen.prefs(saveDir);
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreHeap() {
        DeviceInfo.maxMemoryMb = heap;
    }

    /**
     * Loads a generated photo of the given size and starts the editor on it, keeping the activity
     * for the menu helpers below.
     */
    private void open(int width, int height) throws Exception {
        EffectScreen.load(EffectScreen.photo(folder.getRoot(), width, height), false);
        activity = EffectScreen.start();
    }

    /** Picks a menu item and answers yes to its question. */
    private void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Clicks the given button of whichever alert is newest, then waits for the tasks it started;
     * without the wait a save could still be running when the test checks the folder.
     */
    private void answer(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        waitForTasks();
    }

    /**
     * Only regular files are listed, so the Project subfolder never counts, and sorting by path
     * gives a stable order for comparing names. The folder must exist: listFiles gives null for a
     * missing one, and the sort would then throw.
     */
    private File[] saved(File dir) {
        File[] files = dir.listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    @Test
    public void saveWritesTheEditedJpegAtTheSaveSize() throws Exception {
        File photo = EffectScreen.photo(folder.getRoot(), 400, 300);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MODEL, "Test camera");
        exif.saveAttributes();
        EffectScreen.load(photo, false);
        activity = EffectScreen.start();
        // Full vignette strength makes the darkened corners measurable at pixel (1, 1) below.
        AppData.getInstance().stickerSettings.vignetteStrength = 255;
        // Key 3 works as the save size here: a 400 by 300 photo saved at 200 comes out 200 by 150.
        prefs.setInt(3, 200);

        menu(R.id.save);

        File[] files = saved(saveDir);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        // A bounds-only decode reads the real MIME type, so a PNG merely named .jpg would fail
        // this check.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        Bitmap image = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(200, image.getWidth());
        assertEquals(150, image.getHeight());
        // The subject stays red, the background stripes are blurred, the corners darkened.
        int subject = image.getPixel(100, 75);
        assertTrue(Color.red(subject) > 180 && Color.green(subject) < 80);
        // Two pixels two columns apart on the striped background differ by under 60 in green only
        // if the stripes were blurred together.
        assertTrue(Math.abs(Color.green(image.getPixel(10, 20)) - Color.green(image.getPixel(12, 20))) < 60);
        assertTrue(Color.green(image.getPixel(1, 1)) < 100);
        // The camera model written into the source photo's EXIF must reach the saved file.
        assertEquals("Test camera", new ExifInterface(files[0].getPath()).getAttribute(ExifInterface.TAG_MODEL));

        assertEquals(activity.getString(R.string.saving_success), ShadowToast.getTextOfLatestToast());
        // The progress dialog is still the latest dialog after the save; it must be closed and
        // must have reached 100.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void aSmallHeapAsksFirstAndNoSavesNothing() throws Exception {
        // 20 MB is low enough to raise the memory question and to cap the output width below.
        DeviceInfo.maxMemoryMb = 20;
        open(1200, 800);

        // menu answers yes to the first question; the memory warning then becomes the newest
        // alert.
        menu(R.id.save);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.small_memory_warning), shadowOf(question).getMessage());
        // Answering no to the warning must stop the save entirely.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, saved(saveDir).length);

        // Yes saves, at most 1024 wide on such a heap.
        menu(R.id.save);
        answer(DialogInterface.BUTTON_POSITIVE);
        File[] files = saved(saveDir);
        assertEquals(1, files.length);
        Bitmap image = BitmapFactory.decodeFile(files[0].getPath());
        // 1200 by 800 capped at 1024 wide keeps its shape: 800 × 1024 / 1200 = 682.67, truncated
        // to 682.
        assertEquals(1024, image.getWidth());
        assertEquals(682, image.getHeight());
        // The RGB_565 decode is widened in RGBA order, which this host reads as BGRA: red or blue.
        int subject = image.getPixel(512, 341);
        assertTrue(Math.max(Color.red(subject), Color.blue(subject)) > 180 && Color.green(subject) < 80);
    }

    @Test
    public void shareSavesThenOffersTheImageByItsContentUri() throws Exception {
        open(400, 300);
        menu(R.id.share);

        // Sharing goes through a real save first, so exactly one file lands in the save folder.
        assertEquals(1, saved(saveDir).length);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI, not a file path, is handed to the receiving app; reading it back through
        // the resolver proves it leads to the saved image.
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(400, shared.getWidth());
        }
        // Unlike Save, a share shows no success toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsPngWritesTheSubjectOnATransparentBackground() throws Exception {
        EffectScreen.load(EffectScreen.photo(folder.getRoot(), 400, 300), false);
        // A second, small part of the subject in the top left corner.
        AppData appData = AppData.getInstance();
        // The depth map holds one byte per pixel in rows of the photo's 400 width, so y * 400 + x
        // addresses pixel (x, y), and 255 marks it as subject. It is edited before start so the
        // editor sees two subject parts.
        ByteBuffer map = appData.getDepthMap().getBuffer();
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                map.put(y * 400 + x, (byte) 255);
            }
        }
        activity = EffectScreen.start();
        // Save as PNG opens a separate screen; Robolectric does not launch it, so its intent is
        // replayed into a built BgRemovedActivity.
        shadowOf(activity).clickMenuItem(R.id.save_as_png);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BgRemovedActivity bgRemoved = Robolectric.buildActivity(BgRemovedActivity.class, intent).setup().get();

        bgRemoved.findViewById(R.id.save).performClick();
        File[] files = saved(saveDir);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        assertEquals(bgRemoved.getString(R.string.saving_success), ShadowToast.getTextOfLatestToast());
        Bitmap image = BitmapFactory.decodeFile(files[0].getPath());
        // Cropped to both parts: from the corner to the subject's bottom right.
        assertEquals(266, image.getWidth());
        assertEquals(225, image.getHeight());
        // Points between the corner square and the subject are background and fully transparent,
        // while the subject centre keeps its exact colour and the square stays opaque.
        assertEquals(0, Color.alpha(image.getPixel(60, 150)));
        assertEquals(0, Color.alpha(image.getPixel(200, 30)));
        assertEquals(EffectScreen.RED, image.getPixel(200, 150));
        assertEquals(255, Color.alpha(image.getPixel(5, 5)));

        bgRemoved.findViewById(R.id.close).performClick();
        assertTrue(bgRemoved.isFinishing());
    }

    @Test
    public void saveProjectWritesThreeFilesAndOverwriteReplacesThem() throws Exception {
        open(400, 300);
        shadowOf(activity).clickMenuItem(R.id.save_prj);
        // Project saving uses an AndroidX dialog rather than a framework AlertDialog, so
        // ShadowAlertDialog's helpers do not reach it and its button is clicked directly.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTasks();

        File projects = new File(saveDir, "Project");
        File[] files = saved(projects);
        assertEquals(3, files.length);
        // Drops everything from the first dot, leaving the shared base name such as prj_123.
        String name = files[0].getName().replaceAll("\\..*", "");
        assertTrue(name.matches("prj_\\d+"));
        // Sorted by name, the three files come out as project data, image and thumbnail.
        assertEquals(Arrays.asList(name + ".afp", name + ".img", name + ".tmb"),
                Arrays.asList(files[0].getName(), files[1].getName(), files[2].getName()));
        assertEquals(activity.getString(R.string.saving_project_success), ShadowToast.getTextOfLatestToast());
        Bitmap thumbnail = BitmapFactory.decodeFile(files[2].getPath());
        // The thumbnail decodes, and here it is as wide as the 400-pixel photo.
        assertEquals(400, thumbnail.getWidth());

        // Opened from that file, the project is overwritten in place.
        AppData appData = AppData.getInstance();
        // Setting label to the .afp path makes the editor treat the project as opened from that
        // file.
        appData.label = files[0].getAbsolutePath();
        appData.stickerSettings.vignetteStrength = 77;
        shadowOf(activity).clickMenuItem(R.id.save_prj);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Once a project is open, the save dialog has a negative button as well as the positive
        // one.
        assertNotEquals(null, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTasks();
        // Overwriting leaves the same three file names and adds no new set.
        assertEquals(Arrays.asList(files), Arrays.asList(saved(projects)));
        String project = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The project file stores settings as JSON-like text, and the new vignette value replaces
        // the old one.
        assertTrue(project.contains("\"vignette_strength\":77"));
        // After the save, the image path points at the project's .img file.
        assertEquals(files[1].getAbsolutePath(), appData.getImagePath());
    }

    @Test
    public void outputSizeFollowsTheSaveSizeAndThePhotoShapeButNeverEnlarges() throws Exception {
        // The longer side is capped at the save size and the other side scales with it, so 300 by
        // 400 at 200 gives 150 by 200. A save size above the photo's size, or zero, leaves the
        // output at 400 by 300.
        int[][] cases = {
            // photo width, height, save size, output width, height
            {300, 400, 200, 150, 200},
            {400, 300, 4000, 400, 300},
            {400, 300, 0, 400, 300},
        };
        for (int[] c : cases) {
            // Clears the previous case's output so saved(saveDir)[0] is this case's file.
            for (File f : saved(saveDir)) {
                f.delete();
            }
            open(c[0], c[1]);
            prefs.setInt(3, c[2]);
            menu(R.id.save);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(saved(saveDir)[0].getPath(), options);
            assertEquals(c[3], options.outWidth);
            assertEquals(c[4], options.outHeight);
        }
    }

    @Test
    public void anUnwritableFolderGivesTheErrorAndNoSuccess() throws Exception {
        open(400, 300);
        // A regular file stands where a folder should be, so creating save beneath it must fail.
        File notAFolder = folder.newFile("plain");
        // Key 11 holds the save folder path, as the settings tests also show.
        prefs.setString(11, new File(notAFolder, "save").getPath());

        menu(R.id.save);

        // Exactly one toast appears: the error, with no success toast after it.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Not a directory"));
        // The failed save leaves nothing behind.
        assertFalse(new File(notAFolder, "save").exists());
    }
}
