/*
 * Robolectric tests of startup. On a first run with storage granted, the app stores the default
 * extraction folder and opens the main screen on its Installed list. A denied permission request
 * still leads to the main screen, with the granted flag left false. A drawer item replaces the
 * main fragment and sets its title. setUp runs background tasks in place so that startup work ends
 * within Host's clock steps.
 */
package com.obsafen.apkextract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.obsafen.apkextract.activity.BaseActivity;
import com.obsafen.apkextract.activity.SplashActivity;
import com.obsafen.apkextract.fragment.AppFragment;
import com.obsafen.apkextract.fragment.SettingsFragment;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.tankery.permission.PermissionRequestActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.inlineBackgroundTasks();
    }

    @Test
    public void firstRunStoresTheFolderAndOpensTheMainScreenOnceTheStorageIsGranted() {
        Host.grantStorage();
        Activity screen = Host.start();

        assertTrue(screen instanceof BaseActivity);
        // The default folder is "ApkExtract" under external storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/ApkExtract", GlobalPreferenceManager.getNewPath());
        assertTrue(GlobalPreferenceManager.isAllPermissionGranted());
        assertEquals("Installed", Host.title(screen));
        assertTrue(Host.screen(screen) instanceof AppFragment);
        // The drawer header shows the app's name.
        assertEquals("ApkExtract", Host.text(screen.findViewById(R.id.navigation_view), R.id.name));
    }

    @Test
    public void aDeniedPermissionStillOpensTheMainScreen() {
        // The splash is opened without following it, so the permission request can be caught while
        // it is still open.
        Activity splash = Host.open(new Intent(Host.app(), SplashActivity.class));
        // follow stops at the request activity because it stays open to wait for an answer.
        Activity request = Host.follow(splash);
        assertTrue(request instanceof PermissionRequestActivity);

        request.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The result is handed back by hand, as follow does for a finished activity.
        shadowOf(splash).receiveResult(request.getIntent(), shadowOf(request).getResultCode(), null);

        // Following the splash again reaches the main screen, and the splash finishes.
        assertTrue(Host.follow(splash) instanceof BaseActivity);
        assertTrue(splash.isFinishing());
        assertFalse(GlobalPreferenceManager.isAllPermissionGranted());
    }

    @Test
    public void aDrawerItemOpensItsScreenUnderItsTitle() {
        Host.grantStorage();
        Activity screen = Host.start();

        Host.nav(screen, R.id.nav_item_settings);

        assertEquals("Settings", Host.title(screen));
        assertTrue(Host.screen(screen) instanceof SettingsFragment);
    }
}
