/*
 * Reads this app's version code and version name from PackageManager. It falls back to the
 * constants 1 and "1" when the package lookup throws NameNotFoundException.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class YJAPackageInfoUtils {

    /**
     * Fallback values returned when the app's own package cannot be looked up.
     */
    public static final String UNKNOWN_VERSION_NAME = "1";
    public static final int UNKNOWN_VERSION_CODE = 1;

    public static final int getVersionCode(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looks up the calling app's own package by its context package name.
            packageInfo = pm.getPackageInfo(ctx.getPackageName(),
                                            PackageManager.GET_META_DATA);
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            return UNKNOWN_VERSION_CODE;
        }
    }

    public static final String getVersionName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(ctx.getPackageName(),
                                            PackageManager.GET_META_DATA);
            return packageInfo.versionName;
        } catch (NameNotFoundException e) {
            return UNKNOWN_VERSION_NAME;
        }
    }
}
