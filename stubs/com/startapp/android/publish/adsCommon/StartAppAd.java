/*
 * Stand-in for the StartApp ad service, which no registry here serves. It fetches nothing: the
 * ad shown on back is a plain "Ad" toast.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.widget.Toast;

public class StartAppAd {

    private final Context mContext;

    public StartAppAd(Context context) {
        mContext = context;
    }

    /** The stand-in has no splash ad, so there is nothing to disable. */
    public static void disableSplash() {
    }

    public void onBackPressed() {
        Toast.makeText(mContext, "Ad", Toast.LENGTH_SHORT).show();
    }
}
