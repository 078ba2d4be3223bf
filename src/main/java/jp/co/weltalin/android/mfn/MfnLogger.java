package jp.co.weltalin.android.mfn;

import android.util.Log;

/**
 * Error log of the experiment cache.
 */
final class MfnLogger {

    private static final String TAG = "Mfn";

    private MfnLogger() {
    }

    static void error(final String message, final Throwable t) {
        Log.e(TAG, message, t);
    }
}
