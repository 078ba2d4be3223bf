/*
 * Writes the user-action logger's errors to the Android log under one tag. A throwable is logged
 * with its stack trace, and a missing message reads "null".
 */
package jp.co.weltalin.android.yas.core;

import android.util.Log;

/**
 * Log of the user-action logger.
 */
public final class YASLogger {

    private static final String TAG = "YAS";

    private YASLogger() {
    }

    public static void error(final String message) {
        Log.e(TAG, message);
    }

    public static void error(final Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
