package com.obsafen.apkextract;

import com.obsafen.apkextract.model.App;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class Application extends android.app.Application {

    /**
     * The installed apps, loaded once by SplashActivity and shared by every AppFragment.
     */
    public static ArrayList<App> mApps;

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
    }
}
