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

    /** A tap on a feed's row menu: its section, its link and the content (or the follow card's edit). */
    @JvmStatic
    fun click(sec: String, slk: String, contentId: String?, editId: String? = null) = CustomEvent.create(
        "click", listOfNotNull("sec" to sec, "slk" to slk, contentId?.let { "cid" to it }, editId?.let { "editid" to it }).toMap()
    )
}
