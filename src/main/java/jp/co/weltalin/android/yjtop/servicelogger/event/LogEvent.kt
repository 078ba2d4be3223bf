package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events that belong to no screen module. */
object LogEvent {
    /** A tap on [slk] of section [sec] for the content [contentId]. */
    @JvmStatic
    fun clickEvent(sec: String, slk: String, contentId: String) =
        CustomEvent("click", mapOf("sec" to sec, "slk" to slk, "cid" to contentId))
}

/** Events of the share menu of an article in a list ([jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment]). */
object ServiceLogEvents {
    @JvmStatic
    fun facebookClick() = CustomEvent("share", mapOf("app" to "facebook"))

    @JvmStatic
    fun shareClick() = CustomEvent("share", mapOf("app" to "other"))

    @JvmStatic
    fun twitterClick() = CustomEvent("share", mapOf("app" to "twitter"))
}
