package jp.co.weltalin.android.yjtop.servicelogger.log

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/** The links that were shown, on the screen of [spaceId] with its page parameters; sent as one batch. */
data class ViewLog(val spaceId: String, val pageParams: Map<String, String>, val links: MutableList<LinkLog>) {

    fun add(link: LinkLog): ViewLog = apply { links += link }

    companion object {
        @JvmStatic
        fun create(spaceId: String, link: LinkLog): ViewLog = ViewLog(spaceId, emptyMap(), mutableListOf(link))

        @JvmStatic
        fun create(spaceId: String, pageParams: Map<String, String>, link: LinkLog): ViewLog =
            ViewLog(spaceId, pageParams, mutableListOf(link))

        /** An empty batch; its links are [add]ed. */
        @JvmStatic
        fun create(spaceId: String, pageParams: Map<String, String>): ViewLog = ViewLog(spaceId, pageParams, mutableListOf())
    }
}
