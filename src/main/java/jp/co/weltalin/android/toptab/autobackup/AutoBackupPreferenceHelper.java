/*
 * Wraps one private SharedPreferences store that holds backup copies of other stores' values, plus
 * a flag saying a backup was made. Writers pass a store name and a key, which BasePreference joins
 * into one combined key, while readers pass that combined key itself. Each write goes through
 * apply().
 */
package jp.co.weltalin.android.toptab.autobackup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class AutoBackupPreferenceHelper {
    /**
     * Every instance opens this same store, so separate instances share the same data.
     */
    private static final String NAME = "jp.co.weltalin.android.toptab.autobackup";
    /**
     * This key contains no space, so BasePreference never treats it as a backed-up entry during
     * restore.
     */
    private static final String KEY_AUTO_BACKUP_FLAG = "auto_backup_flag";
    private final SharedPreferences mPreferences;

    public AutoBackupPreferenceHelper(final Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only ever sets the flag to true; only clear() removes it.
     */
    public void setAutoBackupFlag() {
        mPreferences.edit()
                .putBoolean(KEY_AUTO_BACKUP_FLAG, true)
                .apply();
    }

    /**
     * False until setAutoBackupFlag() has run, or after clear().
     */
    public boolean getAutoBackupFlag() {
        return mPreferences.getBoolean(KEY_AUTO_BACKUP_FLAG, false);
    }

    public Map getAll() {
        return mPreferences.getAll();
    }
    
    /**
     * These getters take the already combined key; a stored value of another type makes
     * SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(final String key, final boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public String getString(final String key, final String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(final String key, final int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(final String key, final long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public float getFloat(final String key, final float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    /**
     * Each put joins prefName and key with a space, so put("a", "b", true) writes key "a b".
     */
    public void put(final String prefName, final String key, final boolean value) {
        mPreferences.edit()
                .putBoolean(BasePreference.getAutoBackupKey(prefName, key), value)
                .apply();
    }

    public void put(final String prefName, final String key, final String value) {
        mPreferences.edit()
                .putString(BasePreference.getAutoBackupKey(prefName, key), value)
                .apply();
    }

    public void put(final String prefName, final String key, final int value) {
        mPreferences.edit()
                .putInt(BasePreference.getAutoBackupKey(prefName, key), value)
                .apply();
    }

    public void put(final String prefName, final String key, final long value) {
        mPreferences.edit()
                .putLong(BasePreference.getAutoBackupKey(prefName, key), value)
                .apply();
    }
    
    public void put(final String prefName, final String key, final float value) {
        mPreferences.edit()
                .putFloat(BasePreference.getAutoBackupKey(prefName, key), value)
                .apply();
    }
    
    /**
     * Dispatches on the runtime type to the matching overload; null or any other type, such as a
     * string set, is not stored.
     */
    public void put(final String prefName, final String key, final Object value) {
        if (value instanceof Boolean) {
            put(prefName, key, (boolean)((Boolean)value));
        } else if (value instanceof String) {
            put(prefName, key, value.toString());
        } else if (value instanceof Integer) {
            put(prefName, key, (int)((Integer)value));
        } else if (value instanceof Long) {
            put(prefName, key, (long)((Long)value));
        } else if (value instanceof Float) {
            put(prefName, key, (float)((Float)value));
        }
    }
    
    public void remove(final String prefName, final String key) {
        mPreferences.edit()
                .remove(BasePreference.getAutoBackupKey(prefName, key))
                .apply();
    }
    
    /**
     * Removes the flag as well as every backed-up value.
     */
    public void clear() {
        mPreferences.edit()
                .clear()
                .apply();
    }

    /**
     * Coordinates are stored as raw long bits, so a missing entry gives longBitsToDouble(0), which
     * is 0.0. The json argument is used as the store name.
     */
    public double getWeatherLatitude(final String json) {
        return Double.longBitsToDouble(getLong(BasePreference.getAutoBackupKey(json, "weather_latitude"), 0));
    }

    public double getWeatherLongitude(final String json) {
        return Double.longBitsToDouble(getLong(BasePreference.getAutoBackupKey(json, "weather_longitude"), 0));
    }

    /**
     * Null when no address was backed up.
     */
    public String getWeatherAddress(final String json) {
        return getString(BasePreference.getAutoBackupKey(json, "weather_address"), null);
    }
}
