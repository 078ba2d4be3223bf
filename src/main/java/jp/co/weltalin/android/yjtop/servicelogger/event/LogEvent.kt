package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events that belong to no screen module. */
object LogEvent {
    /** A tap on [slk] of section [sec] for the content [contentId]. */
    @JvmStatic
    fun clickEvent(sec: String, slk: String, contentId: String) =
        CustomEvent("click", mapOf("sec" to sec, "slk" to slk, "cid" to contentId))
}

