/*
 * Robolectric tests of the two-shot flow: the calibration screen that lines a mask image up with a
 * photo and turns it into a depth map, and the camera screen's tracking of device orientation.
 * calib builds a 120 by 80 mask with a white 40 by 40 subject at a chosen column and opens the
 * screen on it and the tests' photo. detect presses Next and scores the resulting depth map
 * against the subject's known place. The orientation tests feed gravity readings or raw angles and
 * read the camera's orientation field.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TwoShotTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The calibration screen on the tests' photo, with a mask whose subject starts at maskLeft. */
    private CalibActivity calib(int maskLeft) throws Exception {
        // Same 120 by 80 size as the tests' photo, so mask and photo pixels line up one to one
        // before any drag.
        Bitmap mask = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The white square covers columns maskLeft to maskLeft + 39 and rows 20 to 59; with
        // maskLeft 40 it matches the subject rectangle detect checks.
        canvas.drawRect(maskLeft, 20, maskLeft + 40, 60, paint);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalibActivity.class)
                .putExtra("image_path", Photos.photo(folder.getRoot(), "first.png").getAbsolutePath())
                .putExtra("mask_path", Photos.save(mask, new File(folder.getRoot(), "second.png")).getAbsolutePath());
        return Robolectric.buildActivity(CalibActivity.class, intent).setup().get();
    }

    /** Next, then how many pixels the depth map marks inside the subject less those outside it. */
    private static int detect(CalibActivity calib) throws Exception {
        calib.findViewById(R.id.next).performClick();
        // The depth map is read only once the next screen has started, which is when detection has
        // finished.
        Photos.waitUntil(() -> shadowOf(calib).getNextStartedActivity() != null);
        ByteBuffer depthMap = AppData.getInstance().getDepthMap().getData();
        int score = 0;
        for (int i = 0; i < 120 * 80; i++) {
            // i % 120 is the column and i / 120 the row, so the subject spans columns 40 to 79 and
            // rows 20 to 59.
            boolean subject = i % 120 >= 40 && i % 120 < 80 && i / 120 >= 20 && i / 120 < 60;
            // A byte of 128 or more counts as marked: +1 inside the subject, -1 outside, 0 if
            // unmarked, so a perfect map scores 1600, the square's area.
            score += (depthMap.get(i) & 0xFF) < 128 ? 0 : subject ? 1 : -1;
        }
        return score;
    }

    @Test
    public void draggingTheMaskOntoTheSubjectBeforeNextFindsItBetter() throws Exception {
        // With the mask at 64, its square sits 24 columns right of the subject, so the undragged
        // score falls short of a perfect one.
        int undragged = detect(calib(64));

        CalibActivity calib = calib(64);
        ImageView preview = (ImageView) calib.findViewById(R.id.calib_preview);
        // From the mask's subject centre to the photo's, in preview pixels (the preview is 250 wide).
        float[] p = { 84 * 250 / 120f, 83, 72 * 250 / 120f, 83, 60 * 250 / 120f, 83 };
        // The image matrix turns bitmap coordinates into view coordinates, which is what touch
        // events carry.
        preview.getImageMatrix().mapPoints(p);
        // Down, two moves and up, 10 ms apart, so the screen sees a drag that ends over the
        // subject's centre.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, p[4], p[5], 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, p[4], p[5], 0));
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The subject's centre now shows brightened by the mask's white, not darkened by its black.
        assertTrue(Color.green(shown.getPixel(125, 83)) > 100);
        int dragged = detect(calib);
        // A drag that moves the mask onto the subject must raise the score.
        assertTrue(dragged > undragged);
    }

    @Test
    public void calibrationFindsTheMaskedSubjectAndOpensTheCutTool() throws Exception {
        CalibActivity calib = calib(40);
        Bitmap shown = ((BitmapDrawable) ((ImageView) calib.findViewById(R.id.calib_preview)).getDrawable()).getBitmap();
        // 120 by 80 scaled to 250 wide gives 80 × 250 / 120 = 166.67, truncated to 166.
        assertEquals(250, shown.getWidth());
        assertEquals(166, shown.getHeight());

        calib.findViewById(R.id.next).performClick();
        Photos.waitUntil(() -> shadowOf(calib).peekNextStartedActivity() != null);
        Intent cutTool = shadowOf(calib).getNextStartedActivity();
        assertEquals(CutToolActivity.class.getName(), cutTool.getComponent().getClassName());
        assertEquals("manual", cutTool.getStringExtra("mode"));
        Mat depthMap = AppData.getInstance().getDepthMap();
        assertEquals(120, depthMap.cols());
        assertEquals(80, depthMap.rows());
        assertEquals(255, depthMap.getData().get(40 * 120 + 60) & 0xFF);
        assertEquals(0, depthMap.getData().get(10 * 120 + 10) & 0xFF);
        // (100, 40) lies right of the subject, so it must stay 0 even though it is in the
        // subject's rows.
        assertEquals(0, depthMap.getData().get(40 * 120 + 100) & 0xFF);

        // Next again replaces the depth map and lets the first one go
        calib.findViewById(R.id.next).performClick();
        // getNextStartedActivity already took the first start, so this waits for the second Next
        // to start the cut tool again.
        Photos.waitUntil(() -> shadowOf(calib).peekNextStartedActivity() != null);
        // A zero nativePtr shows that the first depth map's native memory was released when it was
        // replaced.
        assertEquals(0, depthMap.nativePtr);
    }

    /** Reports gravity as the accelerometer sees it with the device turned by degrees. */
    private static void turn(Sensor accelerometer, ShadowSensorManager sensors, int degrees) {
        // Gravity along the device's axes: at 0 degrees y reads 9.81 and x reads 0; at 90 degrees
        // x reads -9.81 and y about 0.
        double r = Math.toRadians(degrees);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setTimestamp(System.nanoTime())
                .setValues(new float[] { (float) (-9.81 * Math.sin(r)), (float) (9.81 * Math.cos(r)), 0 })
                .build());
    }

    @Test
    public void theCameraFollowsTheDeviceOrientationWhileShown() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);

        ActivityController<TwoShotCameraActivity> controller = Robolectric.buildActivity(TwoShotCameraActivity.class).setup();
        TwoShotCameraActivity camera = controller.get();
        // The loop ends at 0 so the pause check below can tell an ignored 90 reading from an
        // applied one.
        for (int degrees : new int[] { 90, 180, 270, 0 }) {
            turn(accelerometer, sensors, degrees);
            assertEquals(degrees, camera.orientation);
        }

        // After pause, a 90 degree reading no longer changes orientation, which stays at 0.
        controller.pause();
        turn(accelerometer, sensors, 90);
        assertEquals(0, camera.orientation);
    }

    @Test
    public void anglesSnapToTheNearestRightAngle() {
        // The activity is only built, not set up, so its own lifecycle never runs and only the
        // tracker made here sets orientation.
        TwoShotCameraActivity camera = Robolectric.buildActivity(TwoShotCameraActivity.class).get();
        OrientationTracker tracker = new OrientationTracker(camera, RuntimeEnvironment.getApplication(), SensorManager.SENSOR_DELAY_NORMAL);
        // Each pair is a reported angle and the expected orientation: the boundaries 45, 135, 225
        // and 315 round up, angles from 315 wrap to 0, and -1 also gives 0.
        int[][] cases = { { -1, 0 }, { 0, 0 }, { 44, 0 }, { 45, 90 }, { 134, 90 }, { 135, 180 },
                { 224, 180 }, { 225, 270 }, { 314, 270 }, { 315, 0 }, { 359, 0 } };
        for (int[] c : cases) {
            tracker.onOrientationChanged(c[0]);
            assertEquals("angle " + c[0], c[1], camera.orientation);
        }
    }
}
