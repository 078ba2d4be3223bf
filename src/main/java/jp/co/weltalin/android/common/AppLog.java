package jp.co.weltalin.android.common;

import android.util.Log;

/**
 * App-wide debug log; shown only when the "AppLog" tag is enabled for debug output
 * (adb shell setprop log.tag.AppLog DEBUG).
 */
public final class AppLog {

    private static final String TAG = "AppLog";

    private AppLog() {
    }

    public static void debug(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }
}
