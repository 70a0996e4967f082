/*
 * Shows an animated splash while the installed apps load in the background, then opens
 * BaseActivity and finishes itself. Two events race: the AppLoadTask callback and the animation's
 * repeat or end callbacks. Whichever runs second, as seen through the shared isAppSearchFinish
 * flag and loopCount, starts the next screen. On the very first launch the animation does not
 * loop; when it ends, storage permission is requested, and onActivityResult moves on whether or
 * not the permission was granted.
 */
package com.obsafen.apkextract.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.obsafen.apkextract.Application;
import com.obsafen.apkextract.R;
import com.obsafen.apkextract.asyncTask.AppLoadTask;
import com.obsafen.apkextract.model.App;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.obsafen.apkextract.utils.Constant;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;

import me.tankery.permission.PermissionRequestActivity;

public class SplashActivity extends AppCompatActivity {

    private LottieAnimationView lottieView;
    /**
     * Set by the load callback and read by onAnimationRepeat, so whichever of the two happens
     * later performs the hand-off.
     */
    boolean isAppSearchFinish = false;
    /**
     * Counts completed animation loops; the load callback hands off right away only if at least
     * one loop has already finished.
     */
    int loopCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(GlobalPreferenceManager.isFirstTime()) {
            // On first launch, the default extraction folder is set to external storage plus
            // Constant.FOLDER_PATH.
            GlobalPreferenceManager.setNewPath(Environment.getExternalStorageDirectory() + Constant.FOLDER_PATH);
        }
        lottieView = findViewById(R.id.lottieView);
        // The animation plays only up to frame 116.
        lottieView.setMaxFrame(116);
        // Looping is enabled only after the first launch. On the first run the animation plays
        // once and onAnimationEnd handles the permission request.
        if(!GlobalPreferenceManager.isFirstTime())
            lottieView.loop(true);
        lottieView.playAnimation();
        lottieView.addAnimatorListener(getAnimationListener());

        //load all app
        new AppLoadTask(this, new AppLoadTask.OnAppSearchFinishListener() {
            @Override
            public void onAppSearchFinish(ArrayList<App> apps) {
                Application.mApps = apps;
                isAppSearchFinish = true;
                if(loopCount > 0) {
                    lottieView.cancelAnimation();
                    startActivity();
                }
            }
        }).execute();
        // Cleared after both isFirstTime checks above, so the first-run path runs for one launch
        // only.
        GlobalPreferenceManager.setFirstTime(false);

    }

    public Animator.AnimatorListener getAnimationListener() {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.i("start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.i("end");
                // Asks for permission when it was never recorded as granted; otherwise hides the
                // animation and opens the main screen.
                if(!GlobalPreferenceManager.isAllPermissionGranted()) {
                    checkPermission();
                } else {
                    lottieView.setVisibility(View.GONE);
                    if(!GlobalPreferenceManager.isAllPermissionGranted())
                        checkPermission();
                    else
                        startActivity();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // After the first pass, each repeat plays only frames 59 to 116, so the intro
                // section is not replayed while waiting for the loading to finish.
                lottieView.setMinAndMaxFrame(59,116);
                loopCount++;
                if(isAppSearchFinish) {
                    lottieView.cancelAnimation();
                    startActivity();
                }
            }
        };
    }

    /**
     * finish() removes the splash from the back stack, so pressing back in BaseActivity does not
     * return here.
     */
    public void startActivity() {
        startActivity(new Intent(SplashActivity.this, BaseActivity.class));
        finish();
    }

    private void checkPermission() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // The result comes back to onActivityResult under Constant.PERMISSION_REQUEST_CODE.
        PermissionRequestActivity.start(this, Constant.PERMISSION_REQUEST_CODE, permissions,
                "We need SD Card and location permissions for better experience.",
                "We need SD Card and location permissions for better experience.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both outcomes open the main screen. Only RESULT_OK stores the granted flag, so a denial
        // leads to another request on a later launch.
        if (requestCode == Constant.PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                GlobalPreferenceManager.setAllPermissionGranted(true);
                startActivity();
            } else {
                LogUtils.i("Permission denied");
                startActivity();
            }
        }
    }
}
