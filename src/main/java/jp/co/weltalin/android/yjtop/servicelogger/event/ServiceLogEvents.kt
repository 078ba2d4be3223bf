package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events of the article share menu (long press on a feed article). */
object ServiceLogEvents {
    @JvmStatic
    fun facebookClick() = CustomEvent.create("share", mapOf("action" to "facebook"))

    @JvmStatic
    fun shareClick() = CustomEvent.create("share", mapOf("action" to "other"))

    @JvmStatic
    fun twitterClick() = CustomEvent.create("share", mapOf("action" to "twitter"))
}
