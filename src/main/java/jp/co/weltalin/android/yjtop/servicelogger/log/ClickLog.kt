package jp.co.weltalin.android.yjtop.servicelogger.log

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/** A link that was tapped, on the screen of [spaceId] (with its page parameters where the log carries them). */
data class ClickLog(val spaceId: String, val link: LinkLog, val pageParams: Map<String, String> = emptyMap()) {

    companion object {
        @JvmStatic
        fun create(spaceId: String, link: LinkLog): ClickLog = ClickLog(spaceId, link)

        @JvmStatic
        fun create(spaceId: String, pageParams: Map<String, String>, link: LinkLog): ClickLog = ClickLog(spaceId, link, pageParams)

        /** The tap on the (first) link of a view log. */
        @JvmStatic
        fun create(viewLog: ViewLog): ClickLog = ClickLog(viewLog.spaceId, viewLog.links.first(), viewLog.pageParams)
    }
}
