/*
 * Reads every installed package on a background thread and turns each one into an App holding its
 * label, package name, icon, install and update dates, APK path, APK file size and system flag.
 * The finished list reaches the caller only through OnAppSearchFinishListener, which onPostExecute
 * calls on the main thread.
 */
package com.obsafen.apkextract.asyncTask;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.obsafen.apkextract.model.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppLoadTask extends AsyncTask<Void, Void, ArrayList<App>> {

    private Context mContext;
    private OnAppSearchFinishListener mOnAppSearchFinishListener;

    public AppLoadTask(Context context, OnAppSearchFinishListener onAppSearchFinishListener) {
        mContext = context;
        mOnAppSearchFinishListener = onAppSearchFinishListener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ArrayList<App> doInBackground(Void... params) {
        ArrayList<App> apps = new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packInfos = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo pInfo : packInfos) {
            // Packages with an empty label or an empty package name are left out.
            if (!packageManager.getApplicationLabel(pInfo.applicationInfo).equals("") && !pInfo.packageName.equals("")) {
                App app = new App();
                app.packageName = pInfo.packageName;
                app.name = packageManager.getApplicationLabel(pInfo.applicationInfo) + "";
                // If the label turns into an empty string, the package name is shown instead.
                if (app.name.isEmpty()) {
                    app.name = app.packageName;
                }
                app.icon = packageManager.getApplicationIcon(pInfo.applicationInfo);
                app.installDate = "Install: " + getTimeStamptoString(pInfo.firstInstallTime);
                app.updateDate = "Update: " + getTimeStamptoString(pInfo.lastUpdateTime);
                app.path = pInfo.applicationInfo.sourceDir;
                // Size is the length of the base APK at sourceDir; File.length gives 0 if the file
                // does not exist.
                app.size = new File(pInfo.applicationInfo.sourceDir).length();
                // An app counts as a system app when the FLAG_SYSTEM bit is set in its application
                // flags.
                app.systemApp = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                apps.add(app);
            }
        }
        return apps;
    }

    private String getTimeStamptoString(long ms) {
        // The pattern gives a two-digit day, a short month name in the default locale and a
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Date date = new Date(ms);
        return sdf.format(date);
    }

    @Override
    protected void onPostExecute(ArrayList<App> apps) {
        mOnAppSearchFinishListener.onAppSearchFinish(apps);
    }

    public interface OnAppSearchFinishListener {
        void onAppSearchFinish(ArrayList<App> apps);
    }
}
