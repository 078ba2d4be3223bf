package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/**
 * Events of settings changed outside the app: the system's notification permission and each
 * notification channel, switched on or off in the system settings.
 */
object ServiceLoggerEvent {

    @JvmStatic
    fun systemNotificationSetting(enabled: Boolean) = notificationSetting("system", enabled)

    @JvmStatic
    fun disasterSetting(enabled: Boolean) = notificationSetting("disaster", enabled)

    @JvmStatic
    fun localGovernmentSetting(enabled: Boolean) = notificationSetting("local_government", enabled)

    @JvmStatic
    fun bohanSetting(enabled: Boolean) = notificationSetting("bohan", enabled)

    @JvmStatic
    fun weatherInfoSetting(enabled: Boolean) = notificationSetting("weather_info", enabled)

    @JvmStatic
    fun newsflashSetting(enabled: Boolean) = notificationSetting("newsflash", enabled)

    @JvmStatic
    fun sportsSetting(enabled: Boolean) = notificationSetting("sports", enabled)

    @JvmStatic
    fun recommendSetting(enabled: Boolean) = notificationSetting("recommend", enabled)

    @JvmStatic
    fun personalSetting(enabled: Boolean) = notificationSetting("personal", enabled)

    @JvmStatic
    fun otherSetting(enabled: Boolean) = notificationSetting("other", enabled)

    /** Whether the Google Mobile Ads SDK is loaded when a Google ad is requested. */
    @JvmStatic
    fun sdkStatus(loaded: Boolean) = CustomEvent("sdk_status", mapOf("gam" to if (loaded) "on" else "off"))

    private fun notificationSetting(type: String, enabled: Boolean) =
        CustomEvent("notification_setting", mapOf("type" to type, "status" to if (enabled) "on" else "off"))
}
