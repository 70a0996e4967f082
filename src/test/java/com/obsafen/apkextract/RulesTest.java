/*
 * Unit tests of three rules: how extraction names a copy when the name is taken, that an
 * extraction task reports completion even after a failed copy, and how byte counts are written at
 * each unit boundary.
 */
package com.obsafen.apkextract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obsafen.apkextract.activity.BaseActivity;
import com.obsafen.apkextract.asyncTask.ExtractAppsTask;
import com.obsafen.apkextract.model.App;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.obsafen.apkextract.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aTakenNameGetsTheNextFreeSuffix() throws Exception {
        File folder = new File(Host.app().getCacheDir(), "out");
        App app = new App();
        app.name = "Notes";
        app.path = Host.APK.getPath();

        // The first copy takes the plain label name; later copies get "-0", then "-1", so suffixes
        // count from zero.
        assertEquals(new File(folder, "Notes.apk").getAbsolutePath(), Util.extractAPK(app, folder.getPath()));
        assertEquals(new File(folder, "Notes-0.apk").getAbsolutePath(), Util.extractAPK(app, folder.getPath()));
        assertEquals(new File(folder, "Notes-1.apk").getAbsolutePath(), Util.extractAPK(app, folder.getPath()));
    }

    @Test
    public void aFailedCopyStillEndsTheTask() {
        // Running tasks in place lets execute finish before the assertion.
        Host.inlineBackgroundTasks();
        GlobalPreferenceManager.setNewPath(new File(Host.app().getCacheDir(), "out").getPath());
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        App missing = new App();
        missing.name = "Gone";
        missing.path = "/nonexistent/base.apk";
        // A one-element array lets the lambda record the callback.
        boolean[] done = {false};

        new ExtractAppsTask(activity, () -> done[0] = true, new ArrayList<>(Arrays.asList(missing))).execute();
        Host.idle(100);

        // The source path does not exist, yet the completion callback must still run.
        assertTrue(done[0]);
    }

    @Test
    public void sizesAreInWordsAtEachUnitsEdge() {
        // Below 1024 the value stays in whole bytes with no decimals.
        assertEquals("1023 B", Util.getHumanReadableSize(Host.app(), 1023));
        assertEquals("1.00 KB", Util.getHumanReadableSize(Host.app(), 1024));
        // 1048575 / 1024 = 1023.999…, which rounds to "1024.00 KB" at two decimals and is not
        // promoted to MB.
        assertEquals("1024.00 KB", Util.getHumanReadableSize(Host.app(), 1024 * 1024 - 1));
        assertEquals("1.00 MB", Util.getHumanReadableSize(Host.app(), 1024 * 1024));
        assertEquals("1.00 GB", Util.getHumanReadableSize(Host.app(), 1024L * 1024 * 1024));
    }
}
