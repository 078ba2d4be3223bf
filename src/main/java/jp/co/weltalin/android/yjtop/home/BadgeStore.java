package jp.co.weltalin.android.yjtop.home;

import android.content.Context;

import jp.co.weltalin.android.yjtop.common.Migration;
import jp.co.weltalin.android.yjtop.splash.MigrationContext;

/**
 * The home's badge states, a migration of MigrationNonSplashService. The older version keeps no badge state in the
 * tree's stores (its notice and mail badges' states are in no file), so its migration has nothing to move.
 */
public class BadgeStore implements Migration {

    public BadgeStore(Context context) {
    }

    @Override
    public void migrate(MigrationContext context) {
        // nothing of the older version's badges is kept
    }
}
