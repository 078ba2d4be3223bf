package jp.co.weltalin.android.yjtop.lifetool.notification

import android.content.Context
import jp.co.weltalin.android.yjtop.common.Migration
import jp.co.weltalin.android.yjtop.domain.repository.preference2.MailNotificationSettings
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.preferences.YJAPrefConstants.PREF_MAIL_NOTIFICATION_PERIOD
import jp.co.weltalin.android.yjtop.preferences.YJAPrefConstants.PREF_MAIL_NOTIFICATION_START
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
        if (stored.contains(PREF_MAIL_NOTIFICATION_START)) {
            settings.setEnabled(older.mailNotificationStart)
            older.remove(PREF_MAIL_NOTIFICATION_START)
        }
        if (stored.contains(PREF_MAIL_NOTIFICATION_PERIOD)) {
            settings.setInterval(older.mailNotificationPeriod)
            older.remove(PREF_MAIL_NOTIFICATION_PERIOD)
        }
    }
}
