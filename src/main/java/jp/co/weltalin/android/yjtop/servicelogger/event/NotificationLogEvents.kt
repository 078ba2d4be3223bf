package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events of the notification settings: the permission appeals, the system settings they open and the sports opt-in's answer. */
object NotificationLogEvents {
    @JvmStatic
    fun notificationAppealClick() = CustomEvent.create("notification_setting", mapOf("action" to "appeal"))

    @JvmStatic
    fun openNotificationSettings() = CustomEvent.create("notification_setting", mapOf("action" to "open_system"))

    @JvmStatic
    fun locationSettingComplete() = CustomEvent.create("location_setting", mapOf("action" to "complete"))

    @JvmStatic
    fun sportsOptin(sports: Boolean, favoriteTeam: Boolean) =
        CustomEvent.create("sports_optin", mapOf("sports" to if (sports) "1" else "0", "favteam" to if (favoriteTeam) "1" else "0"))
}
