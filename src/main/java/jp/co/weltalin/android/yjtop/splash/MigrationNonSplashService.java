/*
 * Runs a fixed set of one-off data migrations on the IntentService worker thread, then resets
 * lifetool notifications. The migrations run one after another in list order, each receiving the
 * same MigrationContext, and the reset starts only after all of them return.
 */
package jp.co.weltalin.android.yjtop.splash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.common.Migration;
import jp.co.weltalin.android.yjtop.preference.PreferenceMigration;
import jp.co.weltalin.android.yjtop.home.BadgeStore;
import jp.co.weltalin.android.yjtop.lifetool.notification.NotificationMigration;
import jp.co.weltalin.android.yjtop.lifetool.notification.LifetoolNotificationManager;

public class MigrationNonSplashService extends IntentService {

    public MigrationNonSplashService() {
        super(MigrationNonSplashService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        runMigrations();
        migrateNotifications();
    }

    private void runMigrations() {
        final Context context = getApplicationContext();
        // Each migration is built with the application context, while the shared MigrationContext
        // wraps the service itself.
        final MigrationContext migrationContext = new MigrationContext(this);
        final List<Migration> migrations = new ArrayList<>();
        migrations.add(new NotificationMigration(context));
        migrations.add(new PreferenceMigration(context));
        migrations.add(new BadgeStore(context));
        // The order is notification, then preference, then badge store. An exception from one
        // stops the later ones and also the notification reset.
        for (final Migration migration : migrations) {
            migration.migrate(migrationContext);
        }
    }

    private void migrateNotifications() {
        LifetoolNotificationManager.reset(this);
    }
}
