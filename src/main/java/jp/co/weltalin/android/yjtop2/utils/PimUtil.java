/*
 * Answers whether three features have saved settings, each by testing one value from the shared
 * preferences helper.
 */
package jp.co.weltalin.android.yjtop2.utils;

import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

/**
 * 各PIMに関わるロジックをまとめておく場所
 *
 */
public class PimUtil {

    private static final String TAG = PimUtil.class.getSimpleName();

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    private PimUtil() {
    }

    public static boolean isWeatherConfigured() {
        return !TextUtils.isEmpty( sPref.getWeatherAddress() );
    }

    public static boolean isFortuneConfigured() {
        return sPref.getFortuneAc() > 0;
    }

    public static boolean isTvLineupConfigured() {
        // A location ID of 0 counts as configured and only negative values mean unset, while the
        // fortune value must be above 0.
        return sPref.getTvLineupSelectedLocationId() >= 0;
    }
}
