package jp.co.weltalin.android.yjnotification.breakpointpush.util;

import android.util.Log;

/**
 * Log of the break-point push library.
 */
public final class Logger {

    private static final String TAG = "BreakPointPush";

    private Logger() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
