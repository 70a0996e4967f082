/*
 * Robolectric tests of the installed-apps list, driven through Host. Each test starts with three
 * packages installed: two user apps padded by 1000 and 3000 bytes, and one system app padded by
 * 2000. The app's own entry, "ApkExtract", also shows in the list. The tests check what the lists
 * show, search, the four sort orders, selection with the floating button and back key, extraction
 * into the preference folder, sharing through a content URI, and that state survives recreation.
 * The tall h2000dp screen lets the RecyclerView lay out every row, so rows() sees them all.
 */
package com.obsafen.apkextract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obsafen.apkextract.fragment.AppFragment;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppListTest {

    private File notes;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // The returned APK file is kept so later tests can compare extracted bytes against it byte
        // for byte.
        notes = Host.install("org.example.notes", "Notes", false, 1000);
        Host.install("org.example.camera", "Camera", false, 3000);
        // Flagged as system, so Clock shows only under System and All, never in the default list.
        Host.install("android.example.clock", "Clock", true, 2000);
        screen = Host.startGranted();
    }

    private AppFragment list() {
        return (AppFragment) Host.screen(screen);
    }

    private View row(String name) {
        // Rows are matched to names by position; a name that is not shown gives index -1 and the
        // get throws.
        return Host.rows(screen).get(Host.names(screen).indexOf(name));
    }

    private FloatingActionButton fab() {
        return screen.findViewById(R.id.fab);
    }

    /** The names of the rows shown as selected. */
    private List<String> selected() {
        List<String> names = new ArrayList<>();
        for (View row : Host.rows(screen)) {
            // Selection is read from the row's cyan background; the cast expects the row
            // background to be a ColorDrawable.
            if (((ColorDrawable) row.getBackground()).getColor() == Color.CYAN) {
                names.add(Host.text(row, R.id.name));
            }
        }
        return names;
    }

    private void click(int menuItemId) {
        shadowOf(screen).clickMenuItem(menuItemId);
    }

    @Test
    public void eachListShowsItsAppsWithTheirDetails() {
        // The default list holds user apps only, sorted by name, which leaves Clock out.
        assertEquals(Arrays.asList("ApkExtract", "Camera", "Notes"), Host.names(screen));
        View row = row("Notes");
        assertEquals("org.example.notes", Host.text(row, R.id.package_name));
        assertTrue(Host.text(row, R.id.installDate).startsWith("Install: "));
        assertTrue(Host.text(row, R.id.updateDate).startsWith("Update: "));
        assertTrue(Host.text(row, R.id.data).endsWith(" MB"));

        Host.nav(screen, R.id.nav_item_system);
        assertEquals("System", Host.title(screen));
        assertEquals(Arrays.asList("Clock"), Host.names(screen));

        Host.nav(screen, R.id.nav_item_all);
        assertEquals(Arrays.asList("ApkExtract", "Camera", "Clock", "Notes"), Host.names(screen));
    }

    @Test
    public void searchNarrowsByNameOrPackageInAnyCase() {
        SearchView search = Host.search(screen);
        // "CAM" matches Camera whatever the case; "example.notes" matches only by package name; an
        // empty query brings back all three rows.
        search.setQuery("CAM", false);
        assertEquals(Arrays.asList("Camera"), Host.names(screen));
        search.setQuery("example.notes", false);
        assertEquals(Arrays.asList("Notes"), Host.names(screen));
        search.setQuery("", false);
        assertEquals(3, Host.names(screen).size());
    }

    @Test
    public void sortOrdersByNameAndSizeBothWays() {
        // The sort popup is opened from the toolbar first, then each choice is sent straight to
        // the fragment's menu handler.
        click(R.id.action_sort);
        list().onMenuItemClick(new RoboMenuItem(R.id.action_sort_size));
        // Padding orders the copies as Notes 1000 < Camera 3000; the app's own entry is expected
        // smallest.
        assertEquals(Arrays.asList("ApkExtract", "Notes", "Camera"), Host.names(screen));
        list().onMenuItemClick(new RoboMenuItem(R.id.action_sort_size_reverse));
        assertEquals(Arrays.asList("Camera", "Notes", "ApkExtract"), Host.names(screen));
        list().onMenuItemClick(new RoboMenuItem(R.id.action_sort_alphabetically_reverse));
        assertEquals(Arrays.asList("Notes", "Camera", "ApkExtract"), Host.names(screen));
        list().onMenuItemClick(new RoboMenuItem(R.id.action_sort_alphabetically));
        assertEquals(Arrays.asList("ApkExtract", "Camera", "Notes"), Host.names(screen));
    }

    @Test
    public void selectionTogglesShowsTheButtonAndBackClearsItFirst() {
        // A long click starts selection with Notes selected and brings up the button; later plain
        // clicks toggle rows.
        row("Notes").performLongClick();
        assertTrue(fab().isOrWillBeShown());
        row("Camera").performClick();
        row("Notes").performClick();
        assertEquals(Arrays.asList("Camera"), selected());
        click(R.id.action_select_all);
        assertEquals(Arrays.asList("ApkExtract", "Camera", "Notes"), selected());
        click(R.id.action_select_none);
        assertEquals(Arrays.asList(), selected());
        assertTrue(fab().isOrWillBeHidden());
        // Once the selection is empty, a plain click selects nothing, because selection mode has
        // ended.
        row("Camera").performClick();
        assertEquals(Arrays.asList(), selected());

        row("Camera").performLongClick();
        // Back with a selection clears it instead of leaving the screen.
        screen.onBackPressed();
        assertEquals(Arrays.asList(), selected());
        assertTrue(fab().isOrWillBeHidden());
        assertFalse(screen.isFinishing());

        row("Camera").performLongClick();
        // A second long click on the same row deselects it, which ends selection and hides the
        // button again.
        row("Camera").performLongClick();
        assertTrue(fab().isOrWillBeHidden());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theButtonExtractsTheSelectedApksIntoTheFolder() throws Exception {
        File folder = new File(GlobalPreferenceManager.getNewPath());
        row("Notes").performLongClick();
        row("Camera").performClick();
        fab().performClick();
        // Background tasks run in place, so half a second of clock is enough for the extraction
        // and its snackbar.
        Host.idle(500);

        // Each copy is named after the app label plus ".apk" and must match the source APK
        // exactly.
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(new File(folder, "Notes.apk").toPath()));
        assertTrue(new File(folder, "Camera.apk").exists());
        assertEquals(Arrays.asList(), selected());
        assertEquals("APKs extracted", Host.text(screen, R.id.snackbar_text));
    }

    @Test
    public void shareExtractsTheApkAndSendsItsContentUri() throws Exception {
        row("Notes").findViewById(R.id.share).performClick();
        // A sort is done right after the share tap, and the share must still deliver the Notes
        // APK.
        list().onMenuItemClick(new RoboMenuItem(R.id.action_sort_alphabetically_reverse));
        Host.idle(500);

        // The app starts a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obsafen.apkextract.provider", uri.getAuthority());
        // Reading through the resolver shows that the provider URI leads to the extracted copy.
        try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(notes.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void recreationKeepsTheListState() {
        Host.nav(screen, R.id.nav_item_all);
        row("Notes").performLongClick();
        list().onMenuItemClick(new RoboMenuItem(R.id.action_sort_size_reverse));
        Host.search(screen).setQuery("example", false);

        // recreate replaces the activity, so the screen field must be taken again from the
        // controller.
        Host.controller.recreate();
        screen = Host.controller.get();

        assertEquals("All", Host.title(screen));
        // With "example" filtering out ApkExtract, size descending gives Camera 3000, Clock 2000,
        // Notes 1000.
        assertEquals(Arrays.asList("Camera", "Clock", "Notes"), Host.names(screen));
        assertEquals(Arrays.asList("Notes"), selected());
        assertTrue(fab().isOrWillBeShown());
    }
}
