package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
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
import android.widget.ImageView;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;

import java.io.File;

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

    @Test
    public void calibrationFindsTheMaskedSubjectAndOpensTheCutTool() throws Exception {
        Bitmap mask = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(40, 20, 80, 60, paint);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalibActivity.class)
                .putExtra("image_path", Photos.photo(folder.getRoot(), "first.png").getAbsolutePath())
                .putExtra("mask_path", Photos.save(mask, new File(folder.getRoot(), "second.png")).getAbsolutePath());

        CalibActivity calib = Robolectric.buildActivity(CalibActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) calib.findViewById(R.id.calib_preview)).getDrawable()).getBitmap();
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
        assertEquals(0, depthMap.getData().get(40 * 120 + 100) & 0xFF);
    }

    /** Reports gravity as the accelerometer sees it with the device turned by degrees. */
    private static void turn(Sensor accelerometer, ShadowSensorManager sensors, int degrees) {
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
        for (int degrees : new int[] { 90, 180, 270, 0 }) {
            turn(accelerometer, sensors, degrees);
            assertEquals(degrees, camera.orientation);
        }

        controller.pause();
        turn(accelerometer, sensors, 90);
        assertEquals(0, camera.orientation);
    }

    @Test
    public void anglesSnapToTheNearestRightAngle() {
        TwoShotCameraActivity camera = Robolectric.buildActivity(TwoShotCameraActivity.class).get();
        OrientationTracker tracker = new OrientationTracker(camera, RuntimeEnvironment.getApplication(), SensorManager.SENSOR_DELAY_NORMAL);
        int[][] cases = { { -1, 0 }, { 0, 0 }, { 44, 0 }, { 45, 90 }, { 134, 90 }, { 135, 180 },
                { 224, 180 }, { 225, 270 }, { 314, 270 }, { 315, 0 }, { 359, 0 } };
        for (int[] c : cases) {
            tracker.onOrientationChanged(c[0]);
            assertEquals("angle " + c[0], c[1], camera.orientation);
        }
    }
}
