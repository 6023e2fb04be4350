/*
 * Makes small PNG photos for tests and waits on the main looper. photo draws a fixed 120x80
 * picture, and save writes any bitmap as PNG and returns the file so callers can pass its path on.
 * waitUntil keeps idling the main looper until a condition holds and fails the test after 30
 * seconds.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Photos made for the tests, and waiting for the app's background tasks. */
final class Photos {
    /** A 120x80 PNG: a red subject (40..80, 20..60) on a grey-green background. */
    static File photo(File dir, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(128, 160, 128));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(208, 48, 32));
        canvas.drawRect(40, 20, 80, 60, paint);
        return save(bitmap, new File(dir, name));
    }

    static File save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the pixels read back exactly as
            // drawn.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until done holds, for at most 30 seconds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock. After each 10 ms sleep the looper is idled again, so
        // results posted from background threads are delivered before the next check.
        long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
