package jp.co.weltalin.android.yjnotification.breakpointpush.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the break-point push library.
 */
public class BreakPointPreferences {

    private static final String PREF_NAME = "yjnotification_breakpoint";
    private static final String KEY_MODEL_DOWNLOAD_DELAY = "model_download_delay";
    private static final String KEY_MODEL_URL = "model_url";

    private final SharedPreferences prefs;

    public BreakPointPreferences(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** @return the daily download offset in ms, or -1 when none was drawn yet */
    public long getModelDownloadDelay() {
        return prefs.getLong(KEY_MODEL_DOWNLOAD_DELAY, -1L);
    }

    public void setModelDownloadDelay(long delay) {
        prefs.edit().putLong(KEY_MODEL_DOWNLOAD_DELAY, delay).apply();
    }

    /** @return the address the model data is downloaded from, or null when not set */
    public String getModelUrl() {
        return prefs.getString(KEY_MODEL_URL, null);
    }

    public void setModelUrl(String url) {
        prefs.edit().putString(KEY_MODEL_URL, url).apply();
    }
}
