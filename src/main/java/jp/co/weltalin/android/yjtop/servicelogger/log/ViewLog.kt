package jp.co.weltalin.android.yjtop.servicelogger.log

/** The links that were shown, on the screen of [spaceId] with its page parameters; sent as one batch. */
data class ViewLog(val spaceId: String, val pageParams: Map<String, String>, val links: MutableList<Link>) {

    fun add(link: Link): ViewLog = apply { links += link }

    companion object {
        @JvmStatic
        fun create(spaceId: String, link: Link): ViewLog = ViewLog(spaceId, emptyMap(), mutableListOf(link))

        @JvmStatic
        fun create(spaceId: String, pageParams: Map<String, String>, link: Link): ViewLog =
            ViewLog(spaceId, pageParams, mutableListOf(link))

        /** An empty batch; its links are [add]ed. */
        @JvmStatic
        fun create(spaceId: String, pageParams: Map<String, String>): ViewLog = ViewLog(spaceId, pageParams, mutableListOf())
    }
}
