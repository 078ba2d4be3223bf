package jp.co.weltalin.android.yjtop.network.api.request

/**
 * What a stream page asks the recommendation (Quriosity) API for: the tab, the time of the
 * stream's first request (every page of one stream sends the same time), the page, the contents
 * key and the experiment bucket. [isLocal] asks for the local tab's articles.
 */
data class QuriosityQuery(
    val tabId: String?,
    val firstRequestTime: Long,
    val pageIndex: Int,
    val contentsKey: String?,
    val bucket: String?,
    val isLocal: Boolean
) {
    fun toMap(): Map<String, String> = buildMap {
        tabId?.let { put("tabid", it) }
        put("ft", firstRequestTime.toString())
        put("page", pageIndex.toString())
        contentsKey?.let { put("key", it) }
        bucket?.let { put("bucket", it) }
        if (isLocal) put("local", "1")
    }
}
