package jp.co.weltalin.android.yssens;

import android.content.Context;

/**
 * The browser cookie (B cookie) the beacon server gave this device; empty until it set one.
 */
public class YSSensPvRequest {

    private static final String PREF_NAME = "yssens";
    private static final String KEY_BCOOKIE = "bcookie";

    private final Context mContext;

    public YSSensPvRequest(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getBcookie() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_BCOOKIE, "");
    }

    static void saveBcookie(Context context, String bcookie) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_BCOOKIE, bcookie).apply();
    }
}
