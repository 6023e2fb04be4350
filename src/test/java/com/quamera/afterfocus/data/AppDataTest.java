/*
 * Exercises AppData end to end. loadPhoto draws and loads a photo of 2-pixel vertical stripes,
 * then sets a depth map that marks the left 60 columns as subject. Each test then renders,
 * filters, fades or saves against that state. renderPreview must call renderBlur first, because
 * its mask is the input to renderBlurWithCallback. The save test goes from file to JSON to Bundle,
 * so it covers saveToFile, BundleJson and loadFromBundle together.
 */
package com.quamera.afterfocus.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;

import com.quamera.opencv.Mat;
import com.quamera.stickit.cif.SelectorIF;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.quamera.util.BundleJson;

/** The image engine through AppData, on a striped 120x80 photo whose left half is the subject. */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private AppData appData;
    private String photoPath;

    @Before
    public void loadPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        // Columns alternate every 2 pixels: red where x % 4 == 0 (x = 0, 4, 8...) and blue at x =
        // 2, 6, 10... A plain colour would look the same after blurring, so the stripes are what
        // make a blur visible.
        for (int x = 0; x < 120; x += 2) {
            paint.setColor(x % 4 == 0 ? Color.rgb(200, 40, 40) : Color.rgb(30, 60, 220));
            canvas.drawRect(x, 0, x + 2, 80, paint);
        }
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photoPath = file.getAbsolutePath();
        appData = AppData.getInstance();
        assertTrue(appData.loadImage(photoPath));
        // The depth map holds one byte per pixel in row order, at index y * 120 + x. The left 60
        // columns get 255, the subject, and the right half keeps what the new Mat holds.
        Mat depth = new Mat(80, 120, 0);
        ByteBuffer data = depth.getData();
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                data.put(y * 120 + x, (byte) 255);
            }
        }
        appData.setDepthMap(depth);
    }

    /**
     * renderBlur turns the depth map into a 120x80 mask, and renderBlurWithCallback blurs the
     * image through that mask, with a null callback.
     */
    private Mat renderPreview() {
        appData.blurSettings.blurKernelSizeRatio = 0.03f;
        Mat mask = appData.renderBlur(appData.getDepthMap(), 120, 80, false, false);
        return appData.renderBlurWithCallback(mask, 120, 80, false, false, null);
    }

    /**
     * Reads one pixel as a 4-byte int from an RGBA buffer 120 pixels wide, so all four channels
     * are compared at once; for example, (20, 10) sits at byte (10 * 120 + 20) * 4 = 4880.
     */
    private static int pixel(ByteBuffer rgba, int x, int y) {
        return rgba.getInt((y * 120 + x) * 4);
    }

    @Test
    public void theBackgroundBlursWhileTheSubjectKeepsItsPixels() {
        ByteBuffer original = appData.getOriginalBuffer();
        ByteBuffer blurred = renderPreview().getData();

        assertEquals(120, appData.getImageWidth());
        // x = 20 lies in the subject half and must match the original exactly; x = 100 lies in the
        // background, where blurring across the stripes must change it.
        for (int y = 10; y < 70; y += 10) {
            assertEquals(pixel(original, 20, y), pixel(blurred, 20, y));
            assertNotEquals(pixel(original, 100, y), pixel(blurred, 100, y));
        }
    }

    @Test
    public void aBackgroundFilterLeavesTheSubjectAlone() {
        Mat image = renderPreview();
        ByteBuffer before = image.getData();
        int subject = pixel(before, 20, 40);
        Mat mask = appData.renderBlur(appData.getDepthMap(), 120, 80, false, false);
        appData.afterEffectSettings.bgEffectId = FilterEffect.Id.GrayScale1;

        appData.applyAfterEffects(image, mask, false);

        ByteBuffer after = image.getData();
        assertEquals(subject, pixel(after, 20, 40));
        // Byte offset of pixel (110, 40): 110 * 4 + 40 * 120 * 4 = 19640. Equal first three
        // channels there mean the background turned gray, while the subject pixel read above is
        // unchanged.
        int p = (110 * 4) + 40 * 120 * 4;
        assertEquals(after.get(p), after.get(p + 1));
        assertEquals(after.get(p + 1), after.get(p + 2));
    }

    @Test
    public void naturalFadingEndsAtTheObjectsBottom() {
        Mat depth = new Mat(80, 120, 0);
        ByteBuffer data = depth.getData();
        // Fills bytes 0 to 7199, which are rows 0 to 59, so the object covers the top 60 of 80
        // rows and its bottom is at 60 / 80 = 0.75.
        for (int i = 0; i < 120 * 60; i++) {
            data.put(i, (byte) 255);
        }
        appData.setDepthMap(depth);
        // With a depth map passed in, the expected range follows the map; the 0.1 and 0.2
        // arguments do not show in the result.
        appData.blurSettings.setFading(depth, AppData.FadingType.Natural, 0.1f, 0.2f);

        assertEquals(0.75f, appData.blurSettings.getFadingEnd(), 0.02f);
        assertEquals(0.25f, appData.blurSettings.getFadingStart(), 0.02f);
    }

    @Test
    public void aSavedProjectLoadsBackWithItsSettingsAndDepthMap() throws Exception {
        appData.blurSettings.effectId = AppData.BlurEffectId.MotionBlur;
        appData.blurSettings.blurKernelSizeRatio = 0.02f;
        appData.blurSettings.setFading(null, AppData.FadingType.ManualLeftToRight, 0.25f, 0.5f);
        appData.afterEffectSettings.effectId = FilterEffect.Id.Sepia1;
        appData.stickerSettings.vignetteStrength = 120;
        File project = new File(folder.getRoot(), "prj_1.afp");

        // saveToFile also writes an image file beside the project, with .img in place of .afp.
        assertTrue(appData.saveToFile(project.getAbsolutePath()));
        assertTrue(new File(folder.getRoot(), "prj_1.img").exists());
        String text = new String(Files.readAllBytes(project.toPath()), StandardCharsets.UTF_8);
        // Resets before loading, so every checked value has to come back from the file's text.
        appData.reset();
        assertTrue(appData.loadFromBundle(BundleJson.fromJson(new JSONObject(text))));

        assertEquals(AppData.BlurEffectId.MotionBlur, appData.blurSettings.effectId);
        assertEquals(0.02f, appData.blurSettings.blurKernelSizeRatio, 1e-6);
        assertEquals(AppData.FadingType.ManualLeftToRight, appData.blurSettings.getFadingType());
        assertEquals(3, appData.blurSettings.getFadingMode());
        assertEquals(0.25f, appData.blurSettings.getFadingStart(), 1e-6);
        assertEquals(FilterEffect.Id.Sepia1, appData.afterEffectSettings.effectId);
        assertEquals(120, appData.stickerSettings.vignetteStrength);
        ByteBuffer depth = appData.getDepthMap().getData();
        // (10, 40) is in the subject half, at index 40 * 120 + 10 = 4810, and must read 255 again;
        // (110, 40) must read 0.
        assertEquals((byte) 255, depth.get(40 * 120 + 10));
        assertEquals(0, depth.get(40 * 120 + 110));
    }

    @Test
    public void aVersionOneProjectHalvesTheStrokesOfAManualCut() {
        // pts is a flat x, y list, here (300, 120) then (40, 10). The bundle has no version entry,
        // and loading is expected to halve every coordinate to (150, 60) and (20, 5), while the
        // 12.7 brush size comes back as the whole number 12.
        Bundle stroke = new Bundle();
        stroke.putIntArray("pts", new int[] {300, 120, 40, 10});
        stroke.putInt("color", 255);
        stroke.putFloat("brush_size", 12.7f);
        Bundle cut = new Bundle();
        cut.putParcelableArray("strokes", new Bundle[] {stroke});
        cut.putString("cut_method", "ManualEdit");
        Bundle project = new Bundle();
        appData.blurSettings.saveState(project);
        project.putString("after_effect.effect_id", "None");
        project.putString("after_effect.bg_effect_id", "None");
        project.putString("org_img_path", photoPath);
        project.putBundle("cut_data", cut);

        assertTrue(appData.loadFromBundle(project));

        SelectorIF.Stroke[] strokes = SelectorIF.StrokeStorage_get(appData.strokeStorage);
        assertEquals(1, strokes.length);
        assertArrayEquals(new Point[] {new Point(150, 60), new Point(20, 5)}, strokes[0].pts);
        assertEquals(12, strokes[0].brush_size);
        assertEquals(255, strokes[0].brush_color);
    }
}
