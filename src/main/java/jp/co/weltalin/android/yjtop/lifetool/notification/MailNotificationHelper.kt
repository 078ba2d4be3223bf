package jp.co.weltalin.android.yjtop.lifetool.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import java.util.concurrent.TimeUnit

/**
 * The new-mail notification: shows it (a tap opens the mail, clearing it is told to the app's
 * `BroadcastReceiver`), books the next check of the mail box, and notes when it was opened.
 */
object MailNotificationHelper {

    private const val RECEIVER = "jp.co.weltalin.android.yjtop.BroadcastReceiver"
    const val ACTION_UPDATE = "jp.co.weltalin.android.yjtop.ACTION_MAIL_UPDATE_NOTIFICATIONS"
    const val ACTION_DELETE = "jp.co.weltalin.android.yjtop.ACTION_MAIL_DELETE_NOTIFICATIONS"

    private fun settings() = DomainRegistry.ensureInstance().preferenceRepositories.mailNotification()

    private fun broadcast(context: Context, action: String): PendingIntent = PendingIntent.getBroadcast(
        context, 0, Intent(action).setClassName(context, RECEIVER), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    /** The next check of the mail box, after the set interval. */
    @JvmStatic
    fun scheduleNext(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(settings().getInterval().toLong()),
            broadcast(context, ACTION_UPDATE))
    }

    @JvmStatic
    fun showNotification(context: Context) {
        val notification = NotificationCompat.Builder(context, NotificationChannelType.PERSONAL.id)
            .setSmallIcon(R.drawable.ic_notification_sub)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.mail_notification_new))
            .setContentIntent(MailNotificationActivity.createPendingIntent(context))
            .setDeleteIntent(broadcast(context, ACTION_DELETE))
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(LifetoolNotificationManager.MAIL_NOTIFICATION_ID, notification)
        settings().setNotifying(true)
    }

    /** The sign-in has expired: the notification goes, and checks stop until the next sign-in. */
    @JvmStatic
    fun onTokenExpired(context: Context) {
        LifetoolNotificationManager.cancel(context)
        settings().setNotifying(false)
    }

    /** The notification was tapped: the mails up to now count as seen. */
    @JvmStatic
    fun onNotificationOpened(context: Context) {
        settings().setNotifying(false)
        settings().setLastClearedTime(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
    }
}
