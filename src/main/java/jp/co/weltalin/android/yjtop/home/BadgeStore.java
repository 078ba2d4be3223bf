package jp.co.weltalin.android.yjtop.home;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The home's badges, kept in the "badge" preferences: whether they are to be fetched again (after a
 * login, the account's badges differ).
 */
public class BadgeStore {

    private final SharedPreferences preferences;

    public BadgeStore(Context context) {
        preferences = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        preferences.edit().putBoolean("needs_update", needsUpdate).apply();
    }
}
