package jp.co.weltalin.android.common;

import android.util.Log;

/** The older generation's log: errors under one tag. */
public final class YLogger {

    private static final String TAG = "YJTop";

    private YLogger() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
