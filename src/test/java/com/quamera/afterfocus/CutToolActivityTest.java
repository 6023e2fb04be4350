/*
 * Drives the cut tool through its real touch path in Robolectric. Helpers map image coordinates
 * through the image view's matrix into synthetic MotionEvents, drain the main looper after each
 * action, and read the native selection mask back as 120x80 unsigned bytes. Each test starts a
 * fresh activity in smart or manual mode on the photo loaded before it. It then checks the
 * selection, the undo history, mode switches, overlays and dialogs.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.ScrollImageView;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cut tool as the title screen starts it, on the tests' 120x80 photo with a red square subject. */
@RunWith(RobolectricTestRunner.class)
public class CutToolActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadPhoto() throws Exception {
        // The app data must load the photo written into the temporary folder before any test
        // builds the activity; a failed load stops the test here.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setBoolean(12, false);
        assertTrue(AppData.getInstance().loadImage(Photos.photo(folder.getRoot(), "photo.png").getAbsolutePath()));
    }

    private static CutToolActivity start(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutToolActivity.class).putExtra("mode", mode);
        // setup takes the activity through create, start and resume, and the following idle runs
        // the work it posted to the main looper.
        CutToolActivity activity = Robolectric.buildActivity(CutToolActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A single-finger drag through image points, as ScrollImageView hands it to SelectorTouchListener. */
    /** Image points as view points on the cut tool's image view. */
    private static float[] onView(ScrollImageView view, float... imagePoints) {
        // The image matrix maps image pixels to view pixels, and the points are cloned so the
        // caller's array stays in image coordinates; with a scale of 4 and no offset, (60, 40)
        // becomes (240, 160).
        Matrix matrix = new Matrix();
        view.copyImageMatrix(matrix);
        float[] p = imagePoints.clone();
        matrix.mapPoints(p);
        return p;
    }

    private static void drag(CutToolActivity activity, float... imagePoints) {
        ScrollImageView view = activity.cutoutFragment.imageView;
        float[] p = onView(view, imagePoints);
        // The down sits on the first point and the first move repeats it; later moves follow at
        // event times 102, 104 and so on, and the up lands on the last point at 200 ms, well past
        // the 50 ms window of a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        for (int i = 0; i < p.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 100 + i, MotionEvent.ACTION_MOVE, p[i], p[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
        idle();
    }

    /** Down and up within ScrollImageView's 50 ms, so only the up reaches SelectorTouchListener. */
    private static void tap(CutToolActivity activity, float imageX, float imageY) {
        ScrollImageView view = activity.cutoutFragment.imageView;
        float[] p = onView(view, imageX, imageY);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle();
    }

    private static int[] selection(CutToolActivity activity) {
        // The mask's values are copied into a Java array before the Mat is released, so the result
        // does not depend on the Mat afterwards.
        Mat mat = new Mat(SelectorIF.Selector_getSelection(activity.cutoutFragment.selectorPtr));
        int[] values = read(mat);
        mat.release();
        return values;
    }

    private static int[] read(Mat mat) {
        ByteBuffer data = mat.getData();
        int[] values = new int[data.capacity()];
        for (int i = 0; i < values.length; i++) {
            // Masking with 255 reads each byte as unsigned, so a stored -1 becomes 255; there is
            // one int per byte, 9600 for the 120x80 mask.
            values[i] = data.get(i) & 255;
        }
        return values;
    }

    private static int at(int[] values, int x, int y) {
        // Row-major with a row width of 120: (60, 25) is index 25 * 120 + 60 = 3060.
        return values[y * 120 + x];
    }

    /**
     * Confirms the most recent AlertDialog with its positive button, then drains the looper so the
     * confirmed action completes.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void smartStrokesSelectTheSubjectAndNextHandsItToTheEffectScreen() {
        CutToolActivity activity = start("smart");
        // A foreground stroke across the square, then a background stroke along the top and right
        // edges; the probed points lie off both strokes, so the 255 and 0 readings come from the
        // segmentation, not from painted pixels.
        drag(activity, 45, 40, 75, 40);
        click(activity, R.id.bg);
        drag(activity, 5, 5, 115, 5, 115, 75);

        int[] selection = selection(activity);
        assertEquals(255, at(selection, 60, 25));
        assertEquals(255, at(selection, 40, 40));
        assertEquals(0, at(selection, 10, 70));
        assertEquals(0, at(selection, 100, 40));

        // The depth map handed on must be byte for byte the mask read above, and the stroke
        // storage must hold exactly the two drags.
        shadowOf(activity).clickMenuItem(R.id.next);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EffectActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1002, next.requestCode);
        assertTrue(AppData.getInstance().smartMode);
        int[] depth = read(AppData.getInstance().getDepthMap());
        assertArrayEquals(selection, depth);
        assertEquals(2, SelectorIF.StrokeStorage_get(AppData.getInstance().strokeStorage).length);

        // A RESULT_FINISH from the effect screen must close the cut tool too.
        shadowOf(activity).receiveResult(next.intent, EditActivity.RESULT_FINISH, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQuickTapChangesNothingAndTheNextStrokeIsStoredOnce() {
        // Both modes are checked in one loop; each pass builds a new activity, while the photo
        // stays loaded from loadPhoto.
        for (String mode : new String[] { "manual", "smart" }) {
            CutToolActivity activity = start(mode);
            tap(activity, 60, 40);
            assertArrayEquals(new int[120 * 80], selection(activity));
            drag(activity, 45, 40, 75, 40);
            // One undo after a drag and a tap brings back the empty mask, which holds only if the
            // tap added no entry to the undo history.
            tap(activity, 60, 40);
            shadowOf(activity).clickMenuItem(R.id.undo);
            assertArrayEquals(mode, new int[120 * 80], selection(activity));
        }
    }

    @Test
    public void undoTakesBackTheNewestStrokeAndClearEmptiesTheSelection() {
        CutToolActivity activity = start("smart");
        drag(activity, 45, 40, 75, 40);
        int[] fgOnly = selection(activity);
        click(activity, R.id.bg);
        drag(activity, 5, 5, 115, 5);

        // Undo drops only the background stroke, so the mask matches the one read after the
        // foreground stroke alone.
        shadowOf(activity).clickMenuItem(R.id.undo);
        int[] undone = selection(activity);
        assertArrayEquals(fgOnly, undone);

        // Clear asks first, and only the positive answer empties the mask.
        shadowOf(activity).clickMenuItem(R.id.clear);
        answerYes();
        assertArrayEquals(new int[120 * 80], selection(activity));
    }

    @Test
    public void manualPaintsWithTheChosenBrushAndTheBackgroundBrushErases() {
        CutToolActivity activity = start("manual");
        assertEquals(View.GONE, activity.findViewById(R.id.eraser).getVisibility());
        click(activity, R.id.brush_size_4);
        assertTrue(activity.findViewById(R.id.brush_size_4).isSelected());
        assertFalse(activity.findViewById(R.id.brush_size_2).isSelected());
        drag(activity, 10, 40, 110, 40);
        int[] wide = selection(activity);
        float scale = activity.cutoutFragment.imageView.getScale();
        int rows = 0;
        // Counts the rows of column 60 that the horizontal drag painted, which is the brush's
        // width in image pixels.
        for (int y = 0; y < 80; y++) {
            rows += at(wide, 60, y) == 255 ? 1 : 0;
        }
        // A band 70 view pixels wide covers 70 / scale image rows, within 1.5; at scale 4 that is
        // 17 rows.
        assertEquals((int) (70 / scale), rows, 1.5);

        click(activity, R.id.bg);
        click(activity, R.id.brush_size_1);
        drag(activity, 10, 40, 110, 40);
        int[] erased = selection(activity);
        assertEquals(0, at(erased, 60, 40));
        // The narrow background brush clears the centre row but not the row just inside the wide
        // band's top edge: with 17 rows, that is row 40 - 8 + 1 = 33.
        assertEquals(255, at(erased, 60, 40 - rows / 2 + 1));
    }

    @Test
    public void switchingToManualKeepsTheSelectionAndBackToSmartStartsAfresh() {
        CutToolActivity activity = start("smart");
        drag(activity, 45, 40, 75, 40);
        click(activity, R.id.bg);
        drag(activity, 5, 5, 115, 5);
        int[] smart = selection(activity);
        CutoutFragment smartTool = activity.cutoutFragment;

        shadowOf(activity).clickMenuItem(R.id.to_manual);
        answerYes();
        // Idling for 500 ms lets the work the switch posts with a delay run before the new
        // fragment is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(FocusMode.Manual, activity.mode);
        assertNotEquals(smartTool, activity.cutoutFragment);
        // One child left in the container means the old tool's view was removed after the switch.
        assertEquals(1, activity.container.getChildCount());
        assertFalse(AppData.getInstance().smartMode);
        int[] manual = selection(activity);
        assertArrayEquals(smart, manual);
        // A fresh RoboMenu is built and prepared by hand to read which switch item the options
        // menu would show.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.to_smart).isVisible());
        assertFalse(menu.findItem(R.id.to_manual).isVisible());

        shadowOf(activity).clickMenuItem(R.id.to_smart);
        answerYes();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(FocusMode.Smart, activity.mode);
        assertArrayEquals(new int[120 * 80], selection(activity));
    }

    @Test
    public void theLupeFollowsTheStrokeAndSelectionOnlyHidesTheRest() {
        CutToolActivity activity = start("smart");
        click(activity, R.id.show_lupe);
        assertTrue(activity.cutoutFragment.lupeShown);
        ScrollImageView view = activity.cutoutFragment.imageView;
        float[] p = onView(view, 50, 40, 70, 40);
        // Events are sent directly, without idling, so the lupe can be seen mid-stroke: visible
        // after the move and gone once the up arrives.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lupe).getVisibility());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, p[2], p[3], 0));
        assertEquals(View.GONE, activity.findViewById(R.id.lupe).getVisibility());
        click(activity, R.id.bg);
        drag(activity, 5, 5, 115, 5);

        click(activity, R.id.show_selection_only);
        // The same workBitmap object is read again after the second toggle, so the check relies on
        // the tool redrawing into it rather than replacing it.
        Bitmap work = activity.cutoutFragment.workBitmap;
        // (10, 70) lies outside the selection and turns white, while (60, 25) lies inside and
        // keeps the original photo's colour.
        assertEquals(Color.WHITE, work.getPixel(10, 70));
        assertEquals(AppData.getInstance().getOriginalBitmap().getPixel(60, 25), work.getPixel(60, 25));
        click(activity, R.id.show_selection_only);
        assertNotEquals(Color.WHITE, work.getPixel(10, 70));
    }

    @Test
    public void helpPagesAndTheZoomTipOpenFromTheTool() {
        CutToolActivity activity = start("smart");
        click(activity, R.id.help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("1/6", ((TextView) help.findViewById(R.id.page_no)).getText().toString());
        help.findViewById(R.id.next).performClick();
        assertEquals("2/6", ((TextView) help.findViewById(R.id.page_no)).getText().toString());
        help.dismiss();

        shadowOf(activity).clickMenuItem(R.id.tip);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, tip.findViewById(R.id.do_not_show_again).getVisibility());
    }

    @Test
    public void backAsksThenFinishesCanceled() {
        CutToolActivity activity = start("manual");
        // The first back only shows the confirmation; the activity finishes, with RESULT_CANCELED,
        // once that is answered yes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        answerYes();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCrossingStrokeIsRefusedAndUndoSkipsIt() {
        CutToolActivity activity = start("smart");
        drag(activity, 45, 40, 75, 40);
        click(activity, R.id.bg);
        drag(activity, 5, 5, 115, 5);
        int[] before = selection(activity);

        // With the background brush active, this vertical drag crosses the foreground stroke at
        // (60, 40), so it is refused with a toast and the mask stays as it was.
        drag(activity, 60, 30, 60, 50);
        assertEquals(activity.getString(R.string.line_cannot_cross), ShadowToast.getTextOfLatestToast());
        int[] after = selection(activity);
        assertArrayEquals(before, after);

        // Undo then removes the background stroke, not the refused one: the top edge is back to 0,
        // and with only the foreground stroke left, (60, 25) reads 0 instead of 255.
        shadowOf(activity).clickMenuItem(R.id.undo);
        int[] fgOnly = selection(activity);
        assertEquals(0, at(fgOnly, 60, 5));
        assertEquals(255, at(fgOnly, 60, 40));
        assertEquals(0, at(fgOnly, 60, 25));
    }
}
