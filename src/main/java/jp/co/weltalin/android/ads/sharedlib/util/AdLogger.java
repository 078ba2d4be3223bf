/*
 * Sends the library's debug, warning and error messages to logcat under one tag; setEnabled
 * switches all of them on or off process-wide.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.util.Log;

/** The ad library's log: writes to logcat under one tag while enabled. */
public final class AdLogger {

    private static final String TAG = "YJAdSdk";
    /**
     * Starts off, so messages are dropped until setEnabled(true).
     */
    private static boolean enabled = false;

    private AdLogger() {
    }

    public static void setEnabled(boolean enabled) {
        AdLogger.enabled = enabled;
    }

    public static void debug(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void warn(String message) {
        if (enabled) Log.w(TAG, message);
    }

    public static void error(String message) {
        if (enabled) Log.e(TAG, message);
    }
}
