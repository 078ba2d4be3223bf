package jp.co.weltalin.android.yjtop.lifetool.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** The new-mail notification of the home's mail tool (one id, as the app's mail notification always had). */
object LifetoolNotificationManager {
    private const val MAIL_NOTIFICATION_ID = 1

    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(MAIL_NOTIFICATION_ID)
    }
}
