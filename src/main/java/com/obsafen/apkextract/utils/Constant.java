/*
 * Constants shared across the app: a log tag prefix, the default folder name appended to the
 * external storage root, a permission request code, a splash delay, and Bundle keys.
 */
package com.obsafen.apkextract.utils;

public class Constant {
    public static String TAG="AppLog";
    public static String FOLDER_PATH="/ApkExtract";
    public static int PERMISSION_REQUEST_CODE=1001;
    public static int splashTime=2500;

    /**
     * Keys for values saved into Bundles; each must differ from the others so values do not
     * overwrite each other.
     */
    public static final String BUNDLE_APPS = "bundle_apps";
    public static final String BUNDLE_SEARCH_PHRASE = "bundle_search_phrase";
    public static final String BUNDLE_MODE = "bundle_mode";
    public static final String BUNDLE_SELECTED_APPS = "bundle_selected_apps";
    public static final String BUNDLE_VISIBILITY = "bundle_visibility";
    public static final String BUNDLE_SORT_ORDER = "bundle_sort_order";
}
