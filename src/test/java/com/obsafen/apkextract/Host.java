package com.obsafen.apkextract;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.obsafen.apkextract.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part around the app under Robolectric: installs packages, lets the clock run,
 * and opens the activities the app starts, handing results back as the system would.
 */
public class Host {

    /** The build's own resource apk: a real APK of this app. */
    public static final File APK = new File("target/android/resources.ap_");

    /** The controller of the activity opened last. */
    public static ActivityController<? extends Activity> controller;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package whose APK is a copy of the build's resource apk, padded to the given size. */
    public static File install(String packageName, String label, boolean system, int padding) throws IOException {
        File apk = new File(app().getCacheDir(), packageName + ".apk");
        Files.copy(APK.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(apk.toPath(), new byte[padding], StandardOpenOption.APPEND);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Runs background tasks in place, so that each ends before the clock moves on. */
    public static void inlineBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app at SplashActivity and returns the activity that stays open at the end. */
    public static Activity start() {
        return follow(open(new Intent(app(), SplashActivity.class)));
    }

    /** Starts the app with the storage permission granted and background tasks run in place. */
    public static Activity startGranted() {
        grantStorage();
        inlineBackgroundTasks();
        return start();
    }

    /** The toolbar's search field. */
    public static SearchView search(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /** Taps a drawer item of the main screen. */
    public static void nav(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(100);
    }

    public static Fragment screen(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    public static String title(Activity activity) {
        return text(activity, R.id.toolbar_title);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows the screen's list shows, top to bottom. */
    public static List<View> rows(Activity activity) {
        idle(100);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The names the screen's list shows, top to bottom. */
    public static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(text(row, R.id.name));
        }
        return names;
    }

    /**
     * Lets the clock run for up to ten seconds, opening each activity the given one starts.
     * A started activity that finishes hands its result back; the first that stays open is
     * returned, or the given activity when it starts none.
     */
    public static Activity follow(Activity activity) {
        for (int i = 0; i < 200; i++) {
            idle(50);
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next == null || next.intent.getComponent() == null) {
                continue;
            }
            Activity started = open(next.intent);
            if (!started.isFinishing()) {
                return started;
            }
            shadowOf(activity).receiveResult(next.intent, shadowOf(started).getResultCode(),
                    shadowOf(started).getResultIntent());
        }
        return activity;
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
