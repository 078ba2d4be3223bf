package jp.co.weltalin.android.yjtop.splash;

import android.content.Context;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

/** What the migrations of one run share: the older version's settings (kept for the app's context). */
public class MigrationContext {

    public MigrationContext(Context context) {
    }

    public YJASharedPreferencesHelper getOlderPreferences() {
        return YJASharedPreferencesHelper.getInstance();
    }
}
