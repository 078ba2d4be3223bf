package jp.co.weltalin.android.yjtop.lifetool.notification

import android.content.Context
import jp.co.weltalin.android.yjtop.common.Migration
import jp.co.weltalin.android.yjtop.domain.repository.preference2.MailNotificationSettings
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.splash.MigrationContext

/**
 * The new-mail notification's setting that the older version keeps (on or off, the check interval in minutes) goes to
 * [MailNotificationSettings]; the older keys are removed, so what was moved is not moved again.
 */
class NotificationMigration(context: Context) : Migration {

    private val settings = MailNotificationSettings(Preference(context, MailNotificationSettings.NAME))

    override fun migrate(context: MigrationContext) {
        val older = context.olderPreferences
        val stored = older.sharedPreferences
        if (stored.contains(KEY_START)) {
            settings.setEnabled(older.mailNotificationStart)
            older.remove(KEY_START)
        }
        if (stored.contains(KEY_PERIOD)) {
            settings.setInterval(older.mailNotificationPeriod)
            older.remove(KEY_PERIOD)
        }
    }

    private companion object {
        const val KEY_START = "mail_notification_start"
        const val KEY_PERIOD = "mail_notification_period"
    }
}
