package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The search widget's events: the search screen opened from its text box or its mic. */
object WidgetEvents {

    @JvmStatic
    fun textEvent() = CustomEvent("widget", mapOf("type" to "text"))

    @JvmStatic
    fun voiceEvent() = CustomEvent("widget", mapOf("type" to "voice"))
}
