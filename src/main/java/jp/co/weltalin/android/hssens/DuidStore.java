package jp.co.weltalin.android.hssens;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared device id (DUID) and the time it was issued, kept in this app's preferences.
 * A timestamp of 0 means nothing is stored.
 */
class DuidStore {

    private static final String PREF_NAME = "hssens_duid";
    private static final String KEY_DUID = "duid";
    private static final String KEY_TIMESTAMP = "timestamp";

    private final SharedPreferences prefs;

    DuidStore(final Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    String getDuid() {
        return prefs.getString(KEY_DUID, "");
    }

    long getTimestamp() {
        return prefs.getLong(KEY_TIMESTAMP, 0L);
    }

    boolean save(final String duid, final long timestamp) {
        return prefs.edit().putString(KEY_DUID, duid).putLong(KEY_TIMESTAMP, timestamp).commit();
    }
}
