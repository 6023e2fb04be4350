/*
 * Checks the saved-projects list: paging, deleting a project's files, opening a project into the
 * editor, and saving an opened project as a new one. setUp points saving at a temporary folder and
 * derives the Project subfolder. saveProject writes projects through AppData directly, and
 * openList reaches the list through the title screen's button so the list starts with the intent
 * the app itself builds. AppData is a shared singleton, so tests reset label or the image before
 * asserting what opening a project set.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.util.ImageUtil;

import java.io.File;
import java.util.List;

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

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private File projectDir;

    @Before
    public void setUp() {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setSaveDir(folder.getRoot());
        projectDir = new File(prefs.getSubDirPath("Project"));
    }

    /** Saves a project as the effect screen does: the data as .afp, a thumbnail as .tmb. */
    private void saveProject(String name, boolean smart) throws Exception {
        AppData appData = AppData.getInstance();
        appData.loadImage(Photos.photo(folder.getRoot(), name + ".png").getAbsolutePath());
        // Smart projects carry one stroke and the others carry a depth map.
        appData.smartMode = smart;
        if (smart) {
            SelectorIF.Stroke stroke = new SelectorIF.Stroke();
            // One stroke across the subject (x 40..79, y 20..59) along y 40 from x 50 to 70, with
            // a brush size of 5.
            stroke.pts = new Point[] { new Point(50, 40), new Point(70, 40) };
            stroke.brush_size = 5;
            SelectorIF.StrokeStorage_set(appData.strokeStorage, new SelectorIF.Stroke[] { stroke });
        } else {
            // Sized 80 rows by 120 columns to match the 120x80 photo.
            appData.setDepthMap(new Mat(80, 120, 0));
        }
        String path = new File(projectDir, name).getAbsolutePath();
        // The tests below also expect a .img file to appear beside each .afp.
        assertTrue(appData.saveToFile(path + ".afp"));
        assertTrue(ImageUtil.saveBitmap(appData.getOriginalBitmap(), path + ".tmb", 90));
    }

    private ProjectListActivity openList() {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        title.findViewById(R.id.saved_projects).performClick();
        // The intent is captured instead of followed, and the list is then built from it.
        Intent intent = shadowOf(title).getNextStartedActivity();
        return Robolectric.buildActivity(ProjectListActivity.class, intent).setup().get();
    }

    private void deleteShownProject(ProjectListActivity list) {
        list.findViewById(R.id.delete_project).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ProjectListActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void projectsArePagedNewestFirstDeletedAndOpened() throws Exception {
        saveProject("prj_1000", false);
        saveProject("prj_2000", true);

        ProjectListActivity list = openList();
        // prj_2000 is expected first, with one page per project.
        assertEquals(List.of("prj_2000", "prj_1000"), list.projectNames);
        assertEquals("1", text(list, R.id.page_number));
        assertEquals("2", text(list, R.id.total_page));
        assertEquals(2, list.pager.getChildCount());

        // Page 2 shows prj_1000, the project deleted next.
        list.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(list, R.id.page_number));
        deleteShownProject(list);

        // All three files of the deleted project are gone, and those of the other remain.
        for (String ext : new String[] { ".afp", ".tmb", ".img" }) {
            assertFalse(new File(projectDir, "prj_1000" + ext).exists());
            assertTrue(new File(projectDir, "prj_2000" + ext).exists());
        }
        assertEquals(List.of("prj_2000"), list.projectNames);
        assertEquals(1, list.pagerAdapter.getCount());
        assertEquals("1", text(list, R.id.page_number));
        assertEquals("1", text(list, R.id.total_page));

        // A different photo is loaded first, so the image path check proves that opening replaced
        // it.
        AppData.getInstance().loadImage(Photos.photo(folder.getRoot(), "other.png").getAbsolutePath());
        list.findViewById(R.id.open_project).performClick();
        Intent cutTool = shadowOf(list).getNextStartedActivity();
        assertEquals(CutToolActivity.class.getName(), cutTool.getComponent().getClassName());
        // Mode is smart because prj_2000 was saved with smartMode set.
        assertEquals("smart", cutTool.getStringExtra("mode"));
        AppData appData = AppData.getInstance();
        assertEquals(new File(projectDir, "prj_2000.afp").getAbsolutePath(), appData.label);
        assertEquals(new File(projectDir, "prj_2000.img").getAbsolutePath(), appData.getImagePath());
        assertEquals(1, SelectorIF.StrokeStorage_get(appData.strokeStorage).length);
    }

    @Test
    public void savingAnOpenedProjectAsNewKeepsTheOpenedOneWhole() throws Exception {
        saveProject("prj_1000", false);
        openList().findViewById(R.id.open_project).performClick();
        EffectActivity effect = EffectScreen.start();
        // The list afterwards expects two projects, so the negative answer saves a new project
        // instead of writing over the opened one.
        shadowOf(effect).clickMenuItem(R.id.save_prj);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EffectScreen.waitForTasks();

        ProjectListActivity list = openList();
        assertEquals(2, list.projectNames.size());
        for (int i = 0; i < 2; i++) {
            // label is reset so each assertion proves that this click set it.
            AppData.getInstance().label = null;
            list.pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewById(R.id.open_project).performClick();
            String path = new File(projectDir, list.projectNames.get(i)).getAbsolutePath();
            assertEquals(path + ".afp", AppData.getInstance().label);
            // Each project opens its own .afp and .img, so the opened project's files were left
            // whole.
            assertEquals(path + ".img", AppData.getInstance().getImagePath());
        }
    }

    @Test
    public void deletingTheLastProjectShowsTheEmptyMessage() throws Exception {
        saveProject("prj_1000", false);

        ProjectListActivity list = openList();
        deleteShownProject(list);

        // Deleting the only project empties the folder, and the list then shows zero pages.
        assertEquals(0, projectDir.list().length);
        assertEquals("0", text(list, R.id.total_page));
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_projects).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.project_buttons).getVisibility());
    }
}
