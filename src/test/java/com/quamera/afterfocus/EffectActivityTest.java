/*
 * Drives the effect editing screen under Robolectric and checks both the rendered preview pixels
 * and the settings stored in the shared AppData singleton after each user action. Before every
 * test, setUp points saving at a temporary folder, loads a 400x300 striped photo with a hard-edged
 * subject map, and starts the activity. The helpers below click, slide or answer a dialog and then
 * call waitForTasks, so background rendering has finished and reached displayBitmap before any
 * assertion reads a pixel. Sharpness is judged with stripeContrast on the green and blue stripes,
 * and colour changes are judged with isGray.
 */
package com.quamera.afterfocus;

import static com.quamera.afterfocus.EffectScreen.isGray;
import static com.quamera.afterfocus.EffectScreen.stripeContrast;
import static com.quamera.afterfocus.EffectScreen.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;
import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.FilterEffect;
import com.quamera.afterfocus.ui.SetZoomBlurCenterView;
import com.quamera.afterfocus.ui.ToolbarPanel;
import com.quamera.afterfocus_pro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {
    /**
     * A fresh folder for each test, so saved files and photos never carry over from one test to
     * another.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The AppData singleton. Tests read settings from it and, in places, write to it directly
     * before acting.
     */
    private AppData appData;
    private EffectActivity activity;

    @Before
    public void setUp() throws Exception {
        // The photo and map are loaded before the activity is built, so the activity opens on
        // them.
        EffectScreen.prefs(folder.newFolder("save"));
        // With w 400 and h 300, the red subject covers x 133..265 and y 75..224, and the rest is
        // green and blue stripes.
        EffectScreen.load(EffectScreen.photo(folder.getRoot(), 400, 300), false);
        appData = AppData.getInstance();
        activity = EffectScreen.start();
    }

    /**
     * Every click waits for tasks afterwards, so the next read sees the finished render.
     */
    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        waitForTasks();
    }

    private void click(ToolbarPanel panel, int id) throws Exception {
        panel.getView().findViewById(id).performClick();
        waitForTasks();
    }

    /** Drags a slider to progress and lets go, as a user does. */
    private void slide(SeekBar seekBar, int progress) throws Exception {
        // setProgress reports the change as not coming from the user and never ends tracking. The
        // stop-tracking callback that a real release would send is therefore invoked by hand.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitForTasks();
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekbar);
    }

    /**
     * In the filter panel, indexes 0, 1 and 2 are expected to be foreground, background and both.
     * In the blur panel they are lens, motion and zoom.
     */
    private void selectTab(ToolbarPanel panel, int index) throws Exception {
        ((TabLayout) panel.getView().findViewById(R.id.filter_target)).getTabAt(index).select();
        waitForTasks();
    }

    /**
     * Reads the preview bitmap that the canvas view shows, not the original photo.
     */
    private int pixel(int x, int y) {
        return activity.displayBitmap.getPixel(x, y);
    }

    /**
     * Always takes the most recently shown alert dialog, so a call must follow the action that
     * opened it.
     */
    private void answer(int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        waitForTasks();
    }

    @Test
    public void previewBlursTheBackgroundAndTheSlidersSetBlurAndFeather() throws Exception {
        // Checks the first render. The background at x 20..35 on row 40 is blurred below 100
        // contrast, while the subject centre keeps its exact red.
        assertTrue(stripeContrast(activity.displayBitmap, 20, 40) < 100);
        assertEquals(EffectScreen.RED, pixel(200, 150));
        assertSame(activity.displayBitmap, ((BitmapDrawable) activity.canvasView.getDrawable()).getBitmap());

        click(R.id.blur);
        SeekBar blur = activity.blurToolbar.getView().findViewById(R.id.blur_seekbar);
        // The blur slider is expected to start at progress 49.
        assertEquals(49, blur.getProgress());
        // Sliding to 0 is expected to give the smallest kernel ratio, 0.0007. That leaves the
        // stripes sharp, with contrast above 150 out of the 200 that untouched stripes give.
        slide(blur, 0);
        assertEquals(0.0007f, appData.blurSettings.blurKernelSizeRatio, 1e-6);
        assertTrue(stripeContrast(activity.displayBitmap, 20, 40) > 150);

        SeekBar feather = activity.blurToolbar.getView().findViewById(R.id.feather_seekbar);
        slide(feather, 100);
        assertEquals(0.05f, appData.blurSettings.featherKernelSizeRatio, 1e-6);
    }

    @Test
    public void blurTabsPickLensMotionAndZoomAndTheZoomCentreIsPicked() throws Exception {
        click(R.id.blur);
        View setCenter = activity.blurToolbar.getView().findViewById(R.id.set_center);
        assertEquals(View.GONE, setCenter.getVisibility());
        // The lens-blur pixel is recorded so the motion tab can be shown to change the render.
        int lens = pixel(20, 40);

        selectTab(activity.blurToolbar, 1);
        assertEquals(AppData.BlurEffectId.MotionBlur, appData.blurSettings.effectId);
        assertNotEquals(lens, pixel(20, 40));

        selectTab(activity.blurToolbar, 2);
        assertEquals(AppData.BlurEffectId.ZoomBlur, appData.blurSettings.effectId);
        assertEquals(View.VISIBLE, setCenter.getVisibility());

        setCenter.performClick();
        // Idling the main looper lets the picker dialog show before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        SetZoomBlurCenterView picker = find(dialog.getWindow().getDecorView(), SetZoomBlurCenterView.class);
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        // The photo fills the picker's width: a touch a quarter across sets the centre there.
        float top = (picker.getHeight() - picker.getWidth() * 0.75f) / 2;
        long now = SystemClock.uptimeMillis();
        // Worked example: for a picker 400 wide and 500 high, the photo is 300 high and top is
        // 100, so the touch lands at (100, 250). That is a quarter across and halfway down the
        // photo.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.25f, top + picker.getWidth() * 0.75f * 0.5f, 0));
        // The pixel is read after the touch but before OK, so any change must come from confirming
        // the dialog.
        int before = pixel(20, 40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTasks();
        assertEquals(0.25f, appData.blurSettings.blurCenterXRatio, 0.02f);
        assertEquals(0.5f, appData.blurSettings.blurCenterYRatio, 0.02f);
        assertNotEquals(before, pixel(20, 40));
    }

    @Test
    public void antialiasOnASoftMapAsksFirst() throws Exception {
        // Reloads with soft set to true, which gives the subject's left column 128 instead of 255.
        // The activity is restarted so it opens on the new map.
        EffectScreen.load(EffectScreen.photo(folder.getRoot(), 400, 300), true);
        activity = EffectScreen.start();
        assertFalse(appData.blurSettings.antialias);
        click(R.id.blur);
        CheckBox antialias = activity.blurToolbar.getView().findViewById(R.id.antialias);

        antialias.performClick();
        // Declining the question leaves both the check box and the stored setting off.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(antialias.isChecked());
        assertFalse(appData.blurSettings.antialias);

        antialias.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(appData.blurSettings.antialias);

        // Turning it off needs no question.
        antialias.performClick();
        waitForTasks();
        assertFalse(appData.blurSettings.antialias);
    }

    @Test
    public void apertureShapesAndTheBokehSlider() throws Exception {
        click(R.id.aperture);
        ToolbarPanel panel = activity.apertureToolbar;
        // The circle shape is selected before any choice is made.
        assertTrue(panel.getView().findViewById(R.id.aperture_circle).isSelected());
        int[] ids = {R.id.aperture_4, R.id.aperture_5, R.id.aperture_6, R.id.aperture_heart, R.id.aperture_star};
        // Expected apertureNumSides for each button, in the same order as ids. Heart and star are
        // expected to store 1000 and 1001.
        int[] sides = {4, 5, 6, 1000, 1001};
        for (int i = 0; i < ids.length; i++) {
            click(panel, ids[i]);
            assertEquals(sides[i], appData.blurSettings.apertureNumSides);
            assertTrue(panel.getView().findViewById(ids[i]).isSelected());
            // Only one shape is selected at a time, so picking any other shape clears the circle.
            assertFalse(panel.getView().findViewById(R.id.aperture_circle).isSelected());
        }

        int before = pixel(20, 40);
        // Bokeh uses the shared seekbar, and progress 100 is expected to store a highlight
        // threshold of 150.
        click(panel, R.id.bokeh);
        slide(seekBar(), 100);
        assertEquals(150, appData.blurSettings.hilightThreshold);
        assertNotEquals(before, pixel(20, 40));
        // Closing the slider brings back the bottom toolbar and keeps bokeh marked as selected.
        click(R.id.close);
        assertTrue(panel.getView().findViewById(R.id.bokeh).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_toolbar).getVisibility());
    }

    @Test
    public void fadingNoneAutomaticAndManualWithDraggedLines() throws Exception {
        // Without fading the background beside the subject's bottom is blurred.
        assertTrue(stripeContrast(activity.displayBitmap, 20, 224) < 100);
        // Row 224 is the subject's last row, and x 20..35 beside it is background. Automatic
        // fading is expected to make that row sharp again.
        click(R.id.fading_bg);
        click(R.id.automatic_fading);
        assertEquals(AppData.FadingType.Natural, appData.blurSettings.getFadingType());
        assertTrue(stripeContrast(activity.displayBitmap, 20, 224) > 150);
        click(R.id.no_fading);
        assertEquals(AppData.FadingType.NoFading, appData.blurSettings.getFadingType());
        assertTrue(stripeContrast(activity.displayBitmap, 20, 224) < 100);

        // Manual: lines at 0.3 and 0.5 of the height; cancel drops the change.
        click(R.id.manual_fading);
        // The overlay exists only while manual fading is being edited. Cancel drops it to null and
        // keeps the earlier NoFading type.
        assertNotNull(activity.fadingOverlay);
        click(R.id.cancel);
        assertEquals(AppData.FadingType.NoFading, appData.blurSettings.getFadingType());
        assertEquals(null, activity.fadingOverlay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_toolbar_container).getVisibility());

        // Dragging the focus line down by a tenth of the photo, then OK, keeps it there.
        click(R.id.fading_bg);
        click(R.id.manual_fading);
        CanvasView canvas = activity.canvasView;
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        // Image rows 150 and 180 are five and six tenths of the 300-pixel height. mapPoints turns
        // them into view coordinates through the displayed image matrix, so the drag does not
        // depend on how the view scales the photo.
        float[] line = {0, 150, 0, 180};
        canvas.getImageMatrix().mapPoints(line);
        // Presses on the row-150 line, then moves and releases 30 image pixels lower, a tenth of
        // the photo.
        touch(canvas, MotionEvent.ACTION_DOWN, line[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, line[3]);
        touch(canvas, MotionEvent.ACTION_UP, line[3]);
        click(R.id.ok);
        assertEquals(AppData.FadingType.ManualBottomToTop, appData.blurSettings.getFadingType());
        // Both ends are expected to move by 0.1, from 0.3 and 0.5 to 0.4 and 0.6.
        assertEquals(0.4f, appData.blurSettings.getFadingStart(), 0.01f);
        assertEquals(0.6f, appData.blurSettings.getFadingEnd(), 0.01f);
        // After the drag, row 180 is sharp and row 40 near the top stays blurred.
        assertTrue(stripeContrast(activity.displayBitmap, 20, 180) > 150);
        assertTrue(stripeContrast(activity.displayBitmap, 20, 40) < 100);
    }

    /**
     * Touches land at the view's horizontal centre, with down time and event time both set to now
     * and no meta state.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    @Test
    public void filterPanelThumbnailsFiltersStrengthBrightnessAndContrast() throws Exception {
        click(R.id.filter);
        ToolbarPanel panel = activity.filterToolbar;
        Button gray = panel.getView().findViewById(R.id.gray1);
        // Index 1 of getCompoundDrawables is the top drawable, which holds the filter's thumbnail.
        Drawable thumb = gray.getCompoundDrawables()[1];
        assertEquals(54, thumb.getBounds().width());
        // The thumbnail pixel at (50, 50) reads gray, so the thumbnail is rendered with its own
        // filter.
        assertTrue(isGray(((BitmapDrawable) thumb).getBitmap().getPixel(50, 50)));
        assertTrue(panel.getView().findViewById(R.id.no_effect).isSelected());

        // Foreground tab: the subject turns gray, the background keeps its colours.
        click(panel, R.id.gray1);
        // On the foreground tab, gray1 turns only the subject gray.
        assertTrue(isGray(pixel(200, 150)));
        assertFalse(isGray(pixel(20, 40)));
        // Its strength: 0 leaves the subject red.
        assertEquals(100, seekBar().getProgress());
        slide(seekBar(), 0);
        assertEquals(0, appData.afterEffectSettings.effectStrength);
        assertEquals(EffectScreen.RED, pixel(200, 150));

        // Background tab.
        selectTab(panel, 1);
        // The background tab shows its own choice, none, even though the foreground has gray1.
        assertTrue(panel.getView().findViewById(R.id.no_effect).isSelected());
        click(panel, R.id.gray1);
        assertTrue(isGray(pixel(20, 40)));
        // The subject stays exactly red because the foreground strength was set to 0 above.
        assertEquals(EffectScreen.RED, pixel(200, 150));

        // Both: no effect clears the two.
        selectTab(panel, 2);
        // On the both tab, no effect clears both filters. The pixel check covers the background
        // and the effectId check covers the foreground.
        click(panel, R.id.no_effect);
        assertFalse(isGray(pixel(20, 40)));
        assertEquals(FilterEffect.Id.None, appData.afterEffectSettings.effectId);

        // Brightness of the foreground, contrast of the background.
        selectTab(panel, 0);
        click(panel, R.id.brightness_thumb);
        // The brightness slider starts at its midpoint, 50. Progress 100 stores 100 and turns the
        // red subject fully white.
        assertEquals(50, seekBar().getProgress());
        slide(seekBar(), 100);
        assertEquals(100, appData.afterEffectSettings.fgBrightness);
        assertEquals(Color.WHITE, pixel(200, 150));
        click(R.id.close);
        // Closing the slider keeps the brightness thumb selected.
        assertTrue(panel.getView().findViewById(R.id.brightness_thumb).isSelected());
        selectTab(panel, 1);
        click(panel, R.id.contrast_thumb);
        // Contrast at progress 0 stores -100, which flattens the green and blue stripes alike to
        // rgb(128, 128, 128).
        slide(seekBar(), 0);
        assertEquals(-100, appData.afterEffectSettings.bgContrast);
        assertEquals(Color.rgb(128, 128, 128), pixel(20, 40));
    }

    @Test
    public void vignetteColourMaskStickerAndSharpen() throws Exception {
        click(R.id.filter_2);
        ToolbarPanel panel = activity.filter2Toolbar;
        // The corner pixel (1, 1) lies on a green stripe (x 0..3). A full vignette must more than
        // halve its green.
        int corner = pixel(1, 1);
        click(panel, R.id.vignette);
        slide(seekBar(), 100);
        // Slider progress 100 is expected to store a vignette strength of 255.
        assertEquals(255, appData.stickerSettings.vignetteStrength);
        assertTrue(Color.green(pixel(1, 1)) < Color.green(corner) / 2);
        click(R.id.close);
        assertTrue(panel.getView().findViewById(R.id.vignette).isSelected());

        click(panel, R.id.color_mask);
        // x 60 is on a blue stripe in the background. The colour mask grays the background and
        // leaves the subject red.
        assertTrue(isGray(pixel(60, 150)));
        assertEquals(EffectScreen.RED, pixel(200, 150));
        assertTrue(panel.getView().findViewById(R.id.color_mask).isSelected());
        // A second tap on the colour mask undoes it and clears its selection.
        click(panel, R.id.color_mask);
        assertFalse(isGray(pixel(60, 150)));
        assertFalse(panel.getView().findViewById(R.id.color_mask).isSelected());

        // A sticker: a white border of 400 / 50 px around the subject.
        click(panel, R.id.sticker);
        slide(seekBar(), 100);
        assertEquals(100, appData.stickerSettings.stickerSizeRatio);
        // The subject begins at x 133, so x 128 is 5 px outside it and inside the 8 px border.
        // Near white reads as gray with red above 200.
        assertTrue(isGray(pixel(128, 150)) && Color.red(pixel(128, 150)) > 200);
        click(R.id.close);

        click(panel, R.id.sharpen);
        slide(seekBar(), 100);
        assertEquals(100, appData.blurSettings.sharpenStrength);
        click(R.id.close);
        assertTrue(panel.getView().findViewById(R.id.sharpen).isSelected());
    }

    @Test
    public void showOriginalSettingsAndHome() throws Exception {
        // Show original swaps the canvas to the original bitmap, hides the bottom toolbar and
        // shows the show_original view. A second click restores all three.
        shadowOf(activity).clickMenuItem(R.id.show_original);
        assertSame(appData.getOriginalBitmap(), ((BitmapDrawable) activity.canvasView.getDrawable()).getBitmap());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_toolbar_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_original).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.show_original);
        assertSame(activity.displayBitmap, ((BitmapDrawable) activity.canvasView.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_toolbar_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.show_original).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.settings);
        // Settings is checked only through the next started intent. That activity is never built.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.home);
        // Home first asks for confirmation. The negative answer keeps the screen open, and the
        // positive one finishes it with EditActivity's finish code.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.home);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(EditActivity.RESULT_FINISH, shadowOf(activity).getResultCode());
    }

    @Test
    public void filterTabsMapToForegroundBackgroundOrBothAndColourMaskTogglesOnlyItsOwnState() throws Exception {
        click(R.id.filter);
        ToolbarPanel panel = activity.filterToolbar;
        click(panel, R.id.sepia1);
        selectTab(panel, 1);
        // cold is picked on the background tab, while sepia1 stays on the foreground.
        click(panel, R.id.cold);
        assertEquals(FilterEffect.Id.Sepia1, appData.afterEffectSettings.effectId);
        assertEquals(FilterEffect.Id.Cold, appData.afterEffectSettings.bgEffectId);
        // Each tab checks the button of its own effect; both shows the foreground's.
        assertTrue(panel.getView().findViewById(R.id.cold).isSelected());
        selectTab(panel, 2);
        // The both tab shows the foreground's choice.
        assertTrue(panel.getView().findViewById(R.id.sepia1).isSelected());
        assertFalse(panel.getView().findViewById(R.id.cold).isSelected());
        // A choice made on the both tab writes the foreground and background ids alike.
        click(panel, R.id.hefe);
        assertEquals(FilterEffect.Id.Hefe, appData.afterEffectSettings.effectId);
        assertEquals(FilterEffect.Id.Hefe, appData.afterEffectSettings.bgEffectId);

        // Colour mask replaces both filters, at full strength, and its second tap clears only
        // the background.
        appData.afterEffectSettings.bgEffectStrength = 40;
        // The strength of 40 set directly above means the expected 100 proves the colour mask
        // resets it.
        click(R.id.filter_2);
        assertFalse(activity.filter2Toolbar.getView().findViewById(R.id.color_mask).isSelected());
        click(activity.filter2Toolbar, R.id.color_mask);
        // The colour mask clears the foreground filter and puts GrayScale1 on the background.
        assertEquals(FilterEffect.Id.None, appData.afterEffectSettings.effectId);
        assertEquals(FilterEffect.Id.GrayScale1, appData.afterEffectSettings.bgEffectId);
        assertEquals(100, appData.afterEffectSettings.bgEffectStrength);
        click(R.id.filter_2);
        click(R.id.filter_2);
        assertTrue(activity.filter2Toolbar.getView().findViewById(R.id.color_mask).isSelected());
        click(activity.filter2Toolbar, R.id.color_mask);
        assertEquals(FilterEffect.Id.None, appData.afterEffectSettings.bgEffectId);
    }

    @Test
    public void fadingPanelSelectsTheStoredType() throws Exception {
        // Bottom is not one of the three buttons' types and is expected to select no_fading, while
        // ManualLeftToRight selects manual_fading.
        AppData.FadingType[] types = {AppData.FadingType.NoFading, AppData.FadingType.Natural,
                AppData.FadingType.ManualLeftToRight, AppData.FadingType.Bottom};
        int[] selected = {R.id.no_fading, R.id.automatic_fading, R.id.manual_fading, R.id.no_fading};
        int[] buttons = {R.id.no_fading, R.id.automatic_fading, R.id.manual_fading};
        for (int i = 0; i < types.length; i++) {
            // The type is stored before the panel opens, so each open must reflect what is stored.
            appData.blurSettings.setFading(null, types[i], 0.2f, 0.4f);
            click(R.id.fading_bg);
            for (int button : buttons) {
                // Exactly one of the three buttons is selected, the one matching the stored type.
                assertEquals(button == selected[i], activity.findViewById(button).isSelected());
            }
            // The second click closes the panel so the next round reopens it.
            click(R.id.fading_bg);
        }
    }

    /**
     * Depth-first and pre-order: returns the view itself if it matches, otherwise the first match
     * in child order, and null when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
