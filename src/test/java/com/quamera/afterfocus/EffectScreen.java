/*
 * Builds the fixture the effect tests run on and reads results back from it. photo draws and saves
 * a striped picture with a red block, and load puts it with a matching depth map into the AppData
 * singleton. prefs sets where saves go, and start builds the activity and waits for its first
 * render. waitForTasks is the sync point after every action, and stripeContrast and isGray turn
 * pixels into checks.
 */
package com.quamera.afterfocus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.opencv.Mat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Starts the effect screen as the cut tool does, on a photo made here, and reads its pixels. */
final class EffectScreen {
    /**
     * GREEN and BLUE differ by 200 in the green channel, 240 against 40, which is what
     * stripeContrast measures.
     */
    static final int GREEN = Color.rgb(120, 240, 120), BLUE = Color.rgb(40, 40, 200), RED = Color.rgb(220, 30, 30);

    /**
     * A w x h PNG: a red subject over the middle third of the width and half of the height, on a
     * background of green and blue stripes 4 px wide.
     */
    static File photo(File dir, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // x steps by 4, and x % 8 alternates the colour: 0..3 green, 4..7 blue, 8..11 green, and
        // so on.
        for (int x = 0; x < w; x += 4) {
            paint.setColor(x % 8 == 0 ? GREEN : BLUE);
            canvas.drawRect(x, 0, x + 4, h, paint);
        }
        paint.setColor(RED);
        // For 400x300 this is drawRect(133, 75, 266, 225), so the block covers x 133..265 and y
        // 75..224.
        canvas.drawRect(w / 3, h / 4, 2 * w / 3, 3 * h / 4, paint);
        return Photos.save(bitmap, new File(dir, "photo_" + w + "x" + h + ".png"));
    }

    /** Loads the photo into AppData with a depth map of the subject (255) on 0, with soft values when soft. */
    static void load(File photo, boolean soft) {
        AppData appData = AppData.getInstance();
        // label is cleared so a project path left behind by another test does not carry over.
        appData.label = null;
        appData.loadImage(photo.getAbsolutePath());
        int w = appData.getImageWidth(), h = appData.getImageHeight();
        // A direct buffer starts zero-filled, so everything outside the block is 0. Absolute puts
        // leave its position unchanged.
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h);
        for (int y = h / 4; y < 3 * h / 4; y++) {
            for (int x = w / 3; x < 2 * w / 3; x++) {
                // When soft is set, only the block's first column, x equal to w / 3, gets 128.
                buffer.put(y * w + x, (byte) (soft && x == w / 3 ? 128 : 255));
            }
        }
        // view wraps the buffer. depthMap is a separate Mat of the same size and type that
        // receives view's contents, and view is released before the map goes to AppData.
        Mat view = new Mat(h, w, 0, buffer);
        Mat depthMap = new Mat(h, w, 0);
        view.copyTo(depthMap);
        view.release();
        appData.setDepthMap(depthMap);
    }

    /** Save folder and save size as a fresh install has them, the folder given. */
    static void prefs(File saveDir) {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setSaveDir(saveDir);
        prefs.setInt(3, 2048);
    }

    static EffectActivity start() throws Exception {
        // setup() takes the activity through create, start and resume before the wait.
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        waitForTasks();
        return activity;
    }

    /** Waits for the AsyncTasks queued so far, then delivers their results on the main looper. */
    static void waitForTasks() throws Exception {
        // Runs three rounds, so a task started by an earlier round's result also gets to finish.
        for (int i = 0; i < 3; i++) {
            // Idling first lets work posted to the main looper start its AsyncTasks before the
            // marker is queued.
            shadowOf(Looper.getMainLooper()).idle();
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            // The serial executor runs tasks one at a time in order, so the marker completes only
            // after everything queued before it. get then blocks for up to 60 seconds before
            // throwing.
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(60, TimeUnit.SECONDS);
            // Lets the panels' slide animations end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Largest minus smallest green value along a row, over x0..x0+16: high for sharp stripes. */
    static int stripeContrast(Bitmap bitmap, int x0, int y) {
        // The bounds start inverted so the first pixel sets both of them.
        int min = 255, max = 0;
        // 16 px spans two full 8-px stripe periods, so sharp stripes give 240 - 40 = 200 and a
        // fully blurred row gives close to 0.
        for (int x = x0; x < x0 + 16; x++) {
            int g = Color.green(bitmap.getPixel(x, y));
            min = Math.min(min, g);
            max = Math.max(max, g);
        }
        return max - min;
    }

    /** True when red, green and blue differ by at most 12. */
    static boolean isGray(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // RED gives 220 - 30 = 190, which is not gray. rgb(128, 128, 128) gives 0.
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) <= 12;
    }
}
