/*
 * Builds and resumes TitleActivity, optionally answers the picker that open_photo starts with the
 * given file, and waits out the loading dialog. It then draws the window, plus any dialog still
 * showing, into one ARGB bitmap saved through Photos, and prints the latest toast text, if any,
 * and the file path.
 */
package com.quamera.afterfocus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.quamera.afterfocus_pro.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command, not part of the test run: opens the launcher, hands it the photo named by
 * -Dphoto as the picked image, and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
        String photo = System.getProperty("photo", "");
        // With no photo property, the default empty string skips the picking step and the bare
        // title screen is captured.
        if (!photo.isEmpty()) {
            activity.findViewById(R.id.open_photo).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile())));
            // The dialog shown after the result arrives is taken as the loading spinner, and the
            // capture waits until it closes.
            Dialog spinner = ShadowDialog.getLatestDialog();
            Photos.waitUntil(() -> !spinner.isShowing());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // A dialog still open is composited as on a real screen: the page is dimmed with
            // half-transparent black and the dialog's view is drawn centred, so a 300 px wide
            // dialog on a 480 px screen starts at x = 90.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File out = Photos.save(shot, new File("target", "screen.png").getAbsoluteFile());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Screen: " + out.getPath());
    }
}
