package jp.co.weltalin.android.yssens.yssenslocation;

import android.util.Log;

/**
 * Debug log of the location sensor.
 */
final class YSSensLog {

    private static final String TAG = "YSSensLocation";

    private YSSensLog() {
    }

    static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
