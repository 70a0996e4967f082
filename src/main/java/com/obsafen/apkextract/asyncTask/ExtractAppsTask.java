/*
 * Runs Util.extractAPK for each given app with a folder path taken from preferences, while a
 * progress dialog is shown. The folder is read once in onPreExecute on the main thread.
 * doInBackground falls back to Util.extractAPKRoot when the first call throws. onPostExecute
 * closes the dialog and calls OnAppExtractionDoneListener.
 */
package com.obsafen.apkextract.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obsafen.apkextract.model.App;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.obsafen.apkextract.utils.Util;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;

public class ExtractAppsTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private OnAppExtractionDoneListener mOnAppExtractionDoneListener;
    private ProgressDialog mProgressDialog;
    private ArrayList<App> mApps;
    private String folderPath;

    public ExtractAppsTask(Context context, OnAppExtractionDoneListener onAppExtractionDoneListener,
                           ArrayList<App> apps) {
        mContext = context;
        mOnAppExtractionDoneListener = onAppExtractionDoneListener;
        this.mApps=apps;
    }

    public interface OnAppExtractionDoneListener {

        void onAppExtractionDone();
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate and cancelable dialog, kept in a field so onPostExecute can close it.
        mProgressDialog = ProgressDialog.show(mContext, null, "Extracting ...", true, true);
        folderPath= GlobalPreferenceManager.getNewPath();
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (App app : mApps) {
            // Any exception from extractAPK triggers extractAPKRoot for the same app; if that
            // throws too, the error is only printed and the loop moves on, so one failing app does
            // not stop the rest.
            try {
                Util.extractAPK(app,folderPath);
            }catch (Exception e){
                LogUtils.e("Error "+e.getMessage());
                try {
                    Util.extractAPKRoot(app,folderPath);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The listener is called whether or not each app succeeded, since the task passes on no
        // per-app result.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mOnAppExtractionDoneListener.onAppExtractionDone();
    }
}
