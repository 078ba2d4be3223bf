package jp.co.weltalin.android.yjtop.servicelogger.screen.setting

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events of the font size setting: where it was opened from, and the size chosen. */
object SettingScreenEvents {
    private fun kickFrom(from: String) = CustomEvent.create("fontsize", mapOf("fr" to from))
    private fun fontSize(size: String) = CustomEvent.create("setting", mapOf("fontsize" to size))

    fun kickFromSetting() = kickFrom("setting")
    fun kickFromPacific() = kickFrom("pacific")
    fun kickFromPromotion() = kickFrom("promotion")
    fun fontSizeDefault() = fontSize("default")
    fun fontSizeLarge() = fontSize("large")
    fun fontSizeExtraLarge() = fontSize("extra_large")
}
