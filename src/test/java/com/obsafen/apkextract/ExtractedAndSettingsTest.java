/*
 * Robolectric tests of the Extracted and Settings screens. Setup fills the extraction folder with
 * two real APK copies, one of them in a subfolder, plus a non-APK file and an unreadable ".apk".
 * The Extracted list is expected to show only the two real copies, so both the subfolder and the
 * file checks are covered. Deleting the selected entry removes one file. The settings test shows
 * the stored path, resets it with the cancel button, and sets it through the file picker's result.
 */
package com.obsafen.apkextract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExtractedAndSettingsTest {

    private Activity screen;
    private File folder;

    @Before
    public void setUp() throws Exception {
        screen = Host.startGranted();
        folder = new File(GlobalPreferenceManager.getNewPath());
        // mkdirs also creates the extraction folder itself if it is not there yet.
        new File(folder, "old").mkdirs();
        Files.copy(Host.APK.toPath(), new File(folder, "one.apk").toPath());
        Files.copy(Host.APK.toPath(), new File(folder, "old/two.apk").toPath());
        // Neither this text file nor the one-byte ".apk" below may appear as a row.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        Files.write(new File(folder, "broken.apk").toPath(), new byte[]{1});
    }

    @Test
    public void extractedListsTheApksUnderTheFolderAndDeletesTheSelected() {
        Host.nav(screen, R.id.nav_item_extract);
        assertEquals("Extracted", Host.title(screen));
        // Both real entries are copies of the build's own APK, so both carry the app's label and
        // package.
        assertEquals(Arrays.asList("ApkExtract", "ApkExtract"), Host.names(screen));
        assertEquals("com.obsafen.apkextract", Host.text(Host.rows(screen).get(0), R.id.package_name));

        FloatingActionButton fab = screen.findViewById(R.id.fab);
        // Long click selects the row, a second long click deselects it, and the plain click after
        // that does nothing, so the button ends hidden.
        Host.rows(screen).get(0).performLongClick();
        Host.rows(screen).get(0).performLongClick();
        Host.rows(screen).get(0).performClick();
        assertTrue(fab.isOrWillBeHidden());

        Host.rows(screen).get(0).performLongClick();
        fab.performClick();
        Host.idle(500);

        assertEquals(1, Host.names(screen).size());
        // The row order does not fix which copy was first, so the test accepts either file being
        // deleted, as long as exactly one is.
        assertTrue(new File(folder, "one.apk").exists() ^ new File(folder, "old/two.apk").exists());
        assertEquals("APKs deleted", Host.text(screen, R.id.snackbar_text));
        // The remaining row's package contains "apk", so the search keeps it.
        Host.search(screen).setQuery("apk", false);
        assertEquals(1, Host.names(screen).size());
    }

    @Test
    public void settingsShowResetAndPickTheFolder() {
        Host.nav(screen, R.id.nav_item_settings);
        File picked = new File(Environment.getExternalStorageDirectory(), "picked");
        GlobalPreferenceManager.setNewPath(picked.getPath());
        // The screen is opened again after the path change so that it reads the new value.
        Host.nav(screen, R.id.nav_item_settings);
        assertEquals(picked.getPath(), Host.text(screen, R.id.tvPath));

        // Cancel puts back the folder that was stored on the first run.
        screen.findViewById(R.id.btnCancel).performClick();
        assertEquals(folder.getPath(), GlobalPreferenceManager.getNewPath());
        assertEquals(folder.getPath(), Host.text(screen, R.id.tvPath));

        screen.findViewById(R.id.btnEdit).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker must be started with mode 1.
        assertEquals(1, pick.getIntExtra(FilePickerActivity.EXTRA_MODE, -1));
        assertFalse(Host.open(pick).isFinishing());

        // A cancelled pick leaves the stored path as it was.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(folder.getPath(), GlobalPreferenceManager.getNewPath());

        screen.findViewById(R.id.btnEdit).performClick();
        // An OK result carrying a file URI stores that file's path and shows it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), GlobalPreferenceManager.getNewPath());
        assertEquals(picked.getPath(), Host.text(screen, R.id.tvPath));
    }
}
