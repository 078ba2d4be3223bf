package jp.co.weltalin.android.yjtop.ymobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the user's line was last found to be a Y!mobile one.
 */
public class YmobileStore {

    private final SharedPreferences preferences;

    public YmobileStore(Context context) {
        preferences = context.getSharedPreferences("ymobile", Context.MODE_PRIVATE);
    }

    public void save(boolean ymobile) {
        preferences.edit().putBoolean("is_ymobile", ymobile).apply();
    }
}
