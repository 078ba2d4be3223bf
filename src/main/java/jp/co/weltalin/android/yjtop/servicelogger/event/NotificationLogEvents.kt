package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events of the notification settings: the permission appeals and the system settings they open. */
object NotificationLogEvents {
    @JvmStatic
    fun notificationAppealClick() = CustomEvent.create("notification_setting", mapOf("action" to "appeal"))

    @JvmStatic
    fun openNotificationSettings() = CustomEvent.create("notification_setting", mapOf("action" to "open_system"))

    @JvmStatic
    fun locationSettingComplete() = CustomEvent.create("location_setting", mapOf("action" to "complete"))
}
