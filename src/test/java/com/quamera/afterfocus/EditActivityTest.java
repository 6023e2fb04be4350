/*
 * Drives the older two-tab edit screen through Robolectric. stroke maps image points through the
 * canvas's image matrix into a down, two moves and an up, while clicks and dialog answers drain
 * the main looper. next checks the effect screen's intent and leaves the resulting depth map in
 * AppData to be read back per pixel. Since the map starts at 50, any pixel still at 50 after next
 * was left alone.
 */
package com.quamera.afterfocus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older edit screen, started with its intent, on a 120x80 photo of three bands: red, green and
 * blue. The depth map starts at 50 everywhere.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so the state test can recreate and then destroy the same activity.
     */
    private ActivityController<EditActivity> controller;

    @Before
    public void loadPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        int[] colors = {Color.rgb(220, 30, 30), Color.rgb(30, 200, 30), Color.rgb(30, 30, 220)};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            // Band i covers x = 40i to 40i + 39: red 0-39, green 40-79 and blue 80-119, each over
            // the full 80 rows.
            canvas.drawRect(i * 40, 0, i * 40 + 40, 80, paint);
        }
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppData appData = AppData.getInstance();
        assertTrue(appData.loadImage(file.getAbsolutePath()));
        // A single 80-row by 120-column map, filled byte by byte with 50 in the same row-major
        // order that depth reads it.
        Mat depth = new Mat(80, 120, 0);
        ByteBuffer data = depth.getData();
        for (int i = 0; i < 120 * 80; i++) {
            data.put(i, (byte) 50);
        }
        appData.setDepthMap(depth);
    }

    private EditActivity start(Intent intent) {
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static View view(EditActivity activity, int id) {
        // Looks only inside the current tab's view, so a control not in that tab's tree, such as a
        // closed brush menu's, gives null.
        return activity.currentTab.rootView.findViewById(id);
    }

    private static void click(EditActivity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    private static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** A finger drawn along image points (x0, y0) .. (x1, y1) over the canvas. */
    private static void stroke(EditActivity activity, float x0, float y0, float x1, float y1) {
        CanvasView canvasView = (CanvasView) view(activity, R.id.canvas);
        // The midpoint gives the stroke a move between its ends; for (20, 10) .. (20, 70) the
        // points are (20, 10), (20, 40) and (20, 70), mapped to view pixels in place.
        float[] points = {x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1};
        canvasView.getImageMatrix().mapPoints(points);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Indexes into points for each event: the down at the start, moves at the middle and the
        // end, and the up again at the end, one millisecond apart.
        int[] at = {0, 2, 4, 4};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i, actions[i], points[at[i]], points[at[i] + 1], 0);
            canvasView.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private static int depth(int x, int y) {
        // Unsigned read at row-major index y * 120 + x, so a stored byte of -1 comes back as 255.
        return AppData.getInstance().getDepthMap().getData().get(y * 120 + x) & 0xff;
    }

    /** Rows of column x whose depth is value. */
    private static int rowsAt(int x, int value) {
        int n = 0;
        for (int y = 0; y < 80; y++) {
            if (depth(x, y) == value) {
                n++;
            }
        }
        return n;
    }

    /** Next, then the effect screen's intent, which must carry the tab state. */
    private static Intent next(EditActivity activity) {
        click(activity, R.id.next);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getBundleExtra("cut_data").getParcelableArray("strokes"));
        return intent;
    }

    /** Lets the 300 ms slide between the tabs run out. */
    private static void finishTabSlide() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void smartStrokesOfEachLayerSegmentThePhotoAndNextWritesTheDepthMap() {
        EditActivity activity = start(new Intent());
        assertEquals(EditMode.SmartEdit, activity.currentMode);
        assertTrue(view(activity, R.id.foreground).isSelected());

        // One vertical stroke per band: foreground in red at x = 20, mid in green at x = 60 and
        // background in blue at x = 100; each layer then fills its own band with 255, 128 and 0.
        stroke(activity, 20, 10, 20, 70);
        click(activity, R.id.mid);
        stroke(activity, 60, 10, 60, 70);
        click(activity, R.id.background);
        assertTrue(view(activity, R.id.background).isSelected());
        assertFalse(view(activity, R.id.foreground).isSelected());
        stroke(activity, 100, 10, 100, 70);

        Intent effect = next(activity);
        assertEquals(3, effect.getBundleExtra("cut_data").getParcelableArray("strokes").length);
        assertEquals("SmartEdit", effect.getBundleExtra("cut_data").getString("cut_method"));
        assertEquals(255, depth(10, 40));
        assertEquals(128, depth(60, 40));
        assertEquals(0, depth(110, 40));

        // Erasing the mid stroke leaves its band to its neighbours
        click(activity, R.id.erase);
        // The erase stroke runs down the whole of column 60, over the mid stroke, so afterwards no
        // row of that column keeps the mid value 128.
        stroke(activity, 60, 0, 60, 79);
        next(activity);
        assertEquals(0, rowsAt(60, 128));
        assertEquals(255, depth(10, 40));
        assertEquals(0, depth(110, 40));
    }

    @Test
    public void undoTakesBackTheLastStroke() {
        EditActivity activity = start(new Intent());
        stroke(activity, 20, 10, 20, 70);
        click(activity, R.id.background);
        stroke(activity, 100, 10, 100, 70);
        // Undo removes the background stroke, leaving one foreground stroke.
        click(activity, R.id.undo);

        next(activity);
        // The foreground stroke alone floods the whole photo
        assertEquals(255, depth(110, 40));
    }

    @Test
    public void clearRemovesEveryStrokeOnceConfirmed() {
        EditActivity activity = start(new Intent());
        stroke(activity, 20, 10, 20, 70);
        click(activity, R.id.clear);
        // Answering no keeps the single stroke; only yes empties the list.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ((SmartEditTab) activity.currentTab).strokes.strokes.size());

        click(activity, R.id.clear);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((SmartEditTab) activity.currentTab).strokes.strokes.size());

        // With no segmentation the depth map stays as it was
        next(activity);
        assertEquals(50, depth(10, 40));
    }

    @Test
    public void panAndZoomModeMovesThePhotoInsteadOfDrawing() {
        EditActivity activity = start(new Intent());
        CanvasView canvasView = (CanvasView) view(activity, R.id.canvas);
        // The zoom buttons stay hidden until pan-and-zoom mode is on.
        assertEquals(View.GONE, view(activity, R.id.zoom_in).getVisibility());

        click(activity, R.id.pan_zoom);
        assertEquals(activity.getString(R.string.howto_pan_zoom), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(activity, R.id.zoom_in).getVisibility());
        float scale = canvasView.getScaleFactor();
        click(activity, R.id.zoom_in);
        // Each zoom in multiplies the scale by 1.5 and zoom out divides it back, so 2 becomes 3
        // and then 2 again.
        assertEquals(scale * 1.5f, canvasView.getScaleFactor(), 1e-3);
        click(activity, R.id.zoom_out);
        assertEquals(scale, canvasView.getScaleFactor(), 1e-3);

        float[] before = new float[9];
        canvasView.getImageMatrix().getValues(before);
        stroke(activity, 20, 10, 20, 70);
        float[] after = new float[9];
        canvasView.getImageMatrix().getValues(after);
        // Matrix value 5 is the vertical translation; the vertical drag must shift it by more than
        // one pixel while no stroke is recorded.
        assertNotEquals(before[5], after[5], 1);
        assertEquals(0, ((SmartEditTab) activity.currentTab).strokes.strokes.size());

        // Choosing a layer leaves pan-and-zoom mode, hides the zoom buttons again and makes the
        // same drag draw.
        click(activity, R.id.foreground);
        assertEquals(View.GONE, view(activity, R.id.zoom_in).getVisibility());
        stroke(activity, 20, 10, 20, 70);
        assertEquals(1, ((SmartEditTab) activity.currentTab).strokes.strokes.size());
    }

    @Test
    public void undoInManualRedrawsTheEarlierStrokeFromWhereItStarted() {
        EditActivity activity = start(new Intent().putExtra("mode", "manual"));
        // A stroke across the whole of row 40, then a short one down column 60 from row 70 to row
        // 75; after undo, only the first shows in the map.
        stroke(activity, 10, 40, 110, 40);
        stroke(activity, 60, 70, 60, 75);
        click(activity, R.id.undo);

        next(activity);
        assertEquals(255, depth(20, 40));
        // The undone stroke's pixels keep the starting 50.
        assertEquals(50, depth(60, 75));
    }

    @Test
    public void smartToManualKeepsTheSegmentationAndManualToSmartAsksFirst() {
        EditActivity activity = start(new Intent());
        stroke(activity, 20, 10, 20, 70);
        click(activity, R.id.background);
        stroke(activity, 100, 10, 100, 70);

        // Going from smart to manual needs no dialog; the tab slide has to finish before the mode
        // and the container are checked.
        click(activity, R.id.manual);
        finishTabSlide();
        assertEquals(EditMode.ManualEdit, activity.currentMode);
        // One child in the container means the old tab's view was taken out, and switching is
        // false once the slide is over.
        assertEquals(1, activity.tabContainer.getChildCount());
        assertFalse(activity.switching);
        // The manual drawing starts from the segmentation
        next(activity);
        assertEquals(255, depth(10, 40));
        assertEquals(0, depth(110, 40));

        click(activity, R.id.smart);
        // Going from manual back to smart asks first; after yes, the smart tab starts with no
        // strokes.
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        finishTabSlide();
        assertEquals(EditMode.SmartEdit, activity.currentMode);
        assertEquals(1, activity.tabContainer.getChildCount());
        assertEquals(0, ((SmartEditTab) activity.currentTab).strokes.strokes.size());
    }

    @Test
    public void manualStrokesPaintWithEachBrushSize() {
        EditActivity activity = start(new Intent().putExtra("mode", "manual"));
        assertEquals(EditMode.ManualEdit, activity.currentMode);
        float scale = ((CanvasView) view(activity, R.id.canvas)).getScaleFactor();
        // Manual layer values are 255, 100 and 0, so mid paints 100 here rather than the 128 the
        // smart segmentation gives; the fourth pass uses foreground again.
        int[] values = {255, 100, 0, 255};
        int[] layers = {R.id.foreground, R.id.mid, R.id.background, R.id.foreground};
        for (int i = 0; i < 4; i++) {
            click(activity, layers[i]);
            click(activity, R.id.brush_size);
            // The menu opens with the current size checked: 60 at first, then the last one picked
            assertTrue(view(activity, ManualEditTab.BRUSH_SIZE_IDS[i == 0 ? 2 : i - 1]).isSelected());
            click(activity, ManualEditTab.BRUSH_SIZE_IDS[i]);
            assertTrue(view(activity, ManualEditTab.BRUSH_SIZE_IDS[i]).isSelected());
            // Tapping brush_size again closes the menu, so its size buttons leave the view tree.
            click(activity, R.id.brush_size);
            assertNull(view(activity, ManualEditTab.BRUSH_SIZE_IDS[i]));
            // A near-dot half an image pixel long at x = 15, 45, 75 and 105, so each column's
            // painted rows equal the brush diameter.
            stroke(activity, 15 + i * 30, 40, 15 + i * 30, 40.5f);
        }

        next(activity);
        for (int i = 0; i < 4; i++) {
            // Brush sizes are in view pixels, so their image width is size / scale, within 2 rows;
            // for example, 60 at scale 2 gives 30 rows.
            int width = (int) (ManualEditTab.BRUSH_SIZES[i] / scale);
            assertEquals(width, rowsAt(15 + i * 30, values[i]), 2);
        }
    }

    @Test
    public void theStateSurvivesARecreateAndTheAppDataExtra() {
        EditActivity activity = start(new Intent());
        stroke(activity, 20, 10, 20, 70);
        click(activity, R.id.background);
        stroke(activity, 100, 10, 100, 70);
        Bundle saved = new Bundle();
        // The state is saved by hand so the same bundle can be handed back later through the
        // app_data extra.
        activity.onSaveInstanceState(saved);

        // recreate rebuilds the activity through its own save and restore; both strokes, and the
        // segmentation they give, must survive.
        activity = controller.recreate().get();
        idle();
        assertEquals(2, ((SmartEditTab) activity.currentTab).strokes.strokes.size());
        next(activity);
        assertEquals(255, depth(10, 40));
        assertEquals(0, depth(110, 40));
        // The recreated activity is torn down before a fresh one is built from the saved bundle.
        controller.pause().stop().destroy();

        activity = start(new Intent().putExtra("app_data", saved));
        assertEquals(EditMode.SmartEdit, activity.currentMode);
        assertEquals(2, ((SmartEditTab) activity.currentTab).strokes.strokes.size());
    }

    @Test
    public void backAsksBeforeLeaving() {
        EditActivity activity = start(new Intent().putExtra("mode", "manual"));
        click(activity, R.id.brush_size);
        activity.onBackPressed();
        // The first back only closes the brush menu
        assertNull(view(activity, R.id.brush_size_1));
        assertNull(ShadowAlertDialog.getLatestDialog());

        activity.onBackPressed();
        idle();
        // No keeps the screen open; a further back brings up the dialog again, and yes finishes
        // the activity.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStrokeCrossingAnotherLayerIsRemovedWithAMessage() {
        EditActivity activity = start(new Intent());
        stroke(activity, 20, 10, 20, 70);
        click(activity, R.id.background);
        // This background stroke crosses the foreground stroke at (20, 40), so it is dropped with
        // the toast and the list keeps one stroke.
        stroke(activity, 5, 40, 110, 40);
        assertEquals(activity.getString(R.string.line_cannot_cross), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((SmartEditTab) activity.currentTab).strokes.strokes.size());

        // A stroke of the same layer may cross
        click(activity, R.id.foreground);
        stroke(activity, 5, 40, 50, 40);
        assertEquals(2, ((SmartEditTab) activity.currentTab).strokes.strokes.size());
        next(activity);
        // With only foreground strokes, the whole photo becomes foreground, even the blue band at
        // x = 110.
        assertEquals(255, depth(110, 40));
    }

    @Test
    public void theBrushKeepsItsSizeOnScreenWhenZoomed() {
        EditActivity activity = start(new Intent().putExtra("mode", "manual"));
        CanvasView canvasView = (CanvasView) view(activity, R.id.canvas);
        float scale = canvasView.getScaleFactor();
        click(activity, R.id.pan_zoom);
        click(activity, R.id.zoom_in);
        click(activity, R.id.zoom_in);
        click(activity, R.id.foreground);
        // Two zoom steps multiply the scale by 1.5 * 1.5 = 2.25.
        assertEquals(scale * 2.25f, canvasView.getScaleFactor(), 1e-3);

        stroke(activity, 60, 40, 60, 40.5f);
        // The stored brush size is the 60-pixel brush divided by the current scale, so it covers
        // the same screen width at any zoom: at scale 1 that is 60 / 2.25 = 26.67 image pixels,
        // about 26 rows.
        assertEquals(60 / (scale * 2.25f), ((ManualEditTab) activity.currentTab).strokes.strokes.get(0).brushSize, 1e-3);
        next(activity);
        assertEquals((int) (60 / (scale * 2.25f)), rowsAt(60, 255), 2);
    }
}
