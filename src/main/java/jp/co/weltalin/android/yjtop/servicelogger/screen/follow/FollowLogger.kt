package jp.co.weltalin.android.yjtop.servicelogger.screen.follow

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/** The link logs of the follow link list under an article. */
object FollowLogger {
    /** The theme at [index] (0-based) of the section [sec], with its tracking [params]. */
    fun createLinkLog(sec: String, index: Int, params: Map<String, String>) = LinkLog(sec, "theme", index.toString(), params)
}
