/*
 * Wraps Hawk storage for four settings: save folder, first-run flag, permission flag and paid
 * flag, each under its own string key. Each getter checks that its key exists before reading. If
 * the key is missing it returns a default: an empty path, first run true, permissions false and
 * paid false. Each setter and its getter must use the same key string.
 */
package com.obsafen.apkextract.preference;

import com.orhanobut.hawk.Hawk;

public class GlobalPreferenceManager {

    public static void setNewPath(String path){
        Hawk.put("DOWNLOAD_PATH",path);
    }

    public static String getNewPath(){
        if (Hawk.contains("DOWNLOAD_PATH")){
            return Hawk.get("DOWNLOAD_PATH");
        }else {
            return "";
        }
    }

    public static void setFirstTime(boolean b){
        Hawk.put("FIRSTTIME",b);
    }

    public static boolean isFirstTime(){
        if (Hawk.contains("FIRSTTIME")){
            return Hawk.get("FIRSTTIME");
        }else {
            return true;
        }
    }

    public static void setAllPermissionGranted(boolean b){
        Hawk.put("PERMISSION",b);
    }

    public static boolean isAllPermissionGranted(){
        if (Hawk.contains("PERMISSION")){
            return Hawk.get("PERMISSION");
        }else {
            return false;
        }
    }

    public static void setPaid(boolean b){
        Hawk.put("IS_PAID",b);
    }

    public static boolean isPaid(){
        if (Hawk.contains("IS_PAID")){
            return Hawk.get("IS_PAID");
        }else {
            return false;
        }
    }

}
