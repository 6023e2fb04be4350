/*
 * Checks how AppPrefs names output files, refuses a missing save folder and resets help flags;
 * setUp first points the save folder at a fresh temporary folder.
 */
package com.quamera.afterfocus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private AppPrefs prefs;

    @Before
    public void setUp() {
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(prefs.setSaveDir(folder.getRoot()));
    }

    @Test
    public void outputFilesAreNamedUnderTheSaveFolderAndRemembered() {
        File named = prefs.createOutputFile("open", ".tmp");
        assertEquals(new File(folder.getRoot(), "open.tmp").getAbsolutePath(), named.getAbsolutePath());

        // With no name and no extension, the file is named afterfocus_<digits>.jpg, and the test
        // expects string pref 10 to hold its full path afterwards.
        File unnamed = prefs.createOutputFile(null, null);
        assertEquals(folder.getRoot().getAbsolutePath(), unnamed.getParent());
        assertTrue(unnamed.getName().matches("afterfocus_\\d+\\.jpg"));
        assertEquals(unnamed.getAbsolutePath(), prefs.getStringPref(10));
        // getSubDirPath also creates the subfolder when it is missing.
        assertEquals(new File(folder.getRoot(), "Project").getAbsolutePath(), prefs.getSubDirPath("Project"));
        assertTrue(new File(folder.getRoot(), "Project").isDirectory());
    }

    @Test
    public void aMissingSaveFolderIsRefusedAndTheOldOneKept() {
        // A folder that doesn't exist is refused, and getSubDirPath(null) still gives the previous
        // save folder.
        assertFalse(prefs.setSaveDir(new File(folder.getRoot(), "missing")));
        assertEquals(folder.getRoot().getAbsolutePath(), prefs.getSubDirPath(null));
    }

    @Test
    public void resettingHelpFlagsRestoresTheDefaults() {
        prefs.setBoolean(7, false);
        prefs.setBoolean(12, false);
        prefs.setString(9, "smart");
        prefs.setInt(3, 1024);

        // Only booleans 7 and 12 and string 9 are expected back at their defaults; int 3 keeps the
        // 1024 set above.
        prefs.resetHelpFlags();

        assertTrue(prefs.getBoolean(7));
        assertTrue(prefs.getBoolean(12));
        assertEquals("none", prefs.getStringPref(9));
        assertEquals(1024, prefs.getInt(3));
    }
}
