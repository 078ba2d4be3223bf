/*
 * Builds a distribution code for target users. A user counts as a target if DeviceUtils recognises
 * the device, or if they are logged in and marked as a subscriber in shared preferences.
 */
package jp.co.weltalin.android.toptab.ymobile;

import android.content.Context;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * Y!mobile向けの配布経路のコードを扱うクラス。
 */
public class YmobileDistributionUtils {

    private static final String FR_CODE_YMOBILE = "ymp";

    public static String getFrCode(Context context, String frWithoutYmobile) {
        if (isYmobileTarget(context)) {
            // For a target, a prefix "abc" becomes "abcymp". Non-targets get an empty string, not
            // the prefix.
            return frWithoutYmobile + FR_CODE_YMOBILE;
        }

        return "";
    }

    public static boolean isYmobileTarget(Context context) {
        if (DeviceUtils.isYmobileDevice(context)) {
            return true;
        }

        YJASharedPreferencesHelper preferenceHelper = YJASharedPreferencesHelper.getInstance();
        if (YJAYConnect.isLogin() && preferenceHelper.isYmobileSubscriber()) {
            return true;
        }

        return false;
    }
}
