package com.obsafen.apkextract;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a user would, with Robolectric as its host: `mvn -q test -Dtest=Start`.
 * Installs a few packages, grants the storage permission, launches SplashActivity, lets the
 * clock run until the main screen shows, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class Start {

    @Test
    public void start() throws Exception {
        Host.install("org.example.notes", "Notes", false, 0);
        Host.install("org.example.camera", "Camera", false, 5000);
        Host.install("android.example.clock", "Clock", true, 0);
        Activity screen = Host.startGranted();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + Host.title(screen));
        for (View row : Host.rows(screen)) {
            System.out.println("  " + Host.text(row, R.id.name) + " | " + Host.text(row, R.id.package_name)
                    + " | " + Host.text(row, R.id.data));
        }
    }
}
