package jp.co.weltalin.android.yjtop.home;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.yjtop.common.Migration;
import jp.co.weltalin.android.yjtop.splash.MigrationContext;

/**
 * The home's badges, kept in the "badge" preferences: whether they are to be fetched again (after a
 * login, the account's badges differ). Also a migration of MigrationNonSplashService: the older version keeps no
 * badge state in the tree's stores (its notice and mail badges' states are in no file), so it has nothing to move.
 */
public class BadgeStore implements Migration {

    private final SharedPreferences preferences;

    public BadgeStore(Context context) {
        preferences = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        preferences.edit().putBoolean("needs_update", needsUpdate).apply();
    }

    @Override
    public void migrate(MigrationContext context) {
        // nothing of the older version's badges is kept
    }
}
