package jp.co.weltalin.android.yjtop.lifetool.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** The new-mail notification of the home's mail tool (one id, as the app's mail notification always had). */
object LifetoolNotificationManager {
    const val MAIL_NOTIFICATION_ID = 1

    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(MAIL_NOTIFICATION_ID)
    }

    /** After a restart or an update (alarms are gone): the mail box is checked again when its notification is on. */
    @JvmStatic
    fun reset(context: Context) {
        if (DomainRegistry.ensureInstance().preferenceRepositories.mailNotification().isEnabled()) {
            MailNotificationIntentService.startService(context)
        }
    }
}
