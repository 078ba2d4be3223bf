package jp.co.weltalin.android.yjtop.preferences;

import android.content.Context;

import jp.co.weltalin.android.yjtop.common.YSimpleSharedPreferences;

/**
 * The app's default preferences with a schema version: the first use of an empty store calls
 * onCreate, a store written under an older version calls onUpdate(old, new); the version is then
 * stored. Writes of auto-backup keys are mirrored by YSimpleSharedPreferences.
 */
public abstract class YJASharedPreferencesHelperParent extends YSimpleSharedPreferences {

    private static final String KEY_VERSION = "preferences_version";

    protected YJASharedPreferencesHelperParent(Context context, int version) {
        super(context);
        final int oldVersion = readInt(KEY_VERSION, 0);
        if (oldVersion == 0) {
            onCreate();
        } else if (oldVersion < version) {
            onUpdate(oldVersion, version);
        }
        if (oldVersion != version) {
            writeInt(KEY_VERSION, version);
        }
    }

    protected abstract void onCreate();

    protected abstract void onUpdate(int oldVersion, int newVersion);
}
