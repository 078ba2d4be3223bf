package jp.co.weltalin.android.yjtop.common;

import jp.co.weltalin.android.yjtop.splash.MigrationContext;

/**
 * A move of data that the older version keeps into the store the app reads now; run by
 * splash/MigrationNonSplashService. A migration that finds nothing of the older version's left does nothing.
 */
public interface Migration {

    void migrate(MigrationContext context);
}
