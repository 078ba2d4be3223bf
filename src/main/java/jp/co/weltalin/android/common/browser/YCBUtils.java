/*
 * Answers, from the app's own package data, whether its manifest requests the phone-state
 * permission.
 */
package jp.co.weltalin.android.common.browser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

import jp.co.weltalin.android.common.YApplicationBase;

/**
 * Helpers of the common browser.
 */
public final class YCBUtils {

    private YCBUtils() {
    }

    /**
     * @return whether the app asks for READ_PHONE_STATE in its manifest
     */
    public static boolean isUseReadPhoneState() {
        Context context = YApplicationBase.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permissions, so that case
            // answers false.
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is treated as not requesting the permission.
            return false;
        }
    }
}
