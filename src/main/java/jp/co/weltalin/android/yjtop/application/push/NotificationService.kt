package jp.co.weltalin.android.yjtop.application.push

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.push.NotificationHelper

/** Whether the app's notifications, and one channel of them, are on (the system's settings). */
class NotificationService(private val context: Context) {

    fun isNotificationEnabled(): Boolean = NotificationHelper.areNotificationsEnabled(context)

    fun isChannelEnabled(type: NotificationChannelType): Boolean = NotificationHelper.isChannelEnabled(context, type)
}
