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
    val isLocal: Boolean,
    val lastVisitedTime: Long = 0,
    val buckets: List<String> = emptyList(),
    val apiVersion: Int = 0,
    val videoTarget: Boolean = false,
    val location: String? = null,
    val contentsDelivery: Double? = null,
    val interestLink: Boolean = false
) {
    fun toMap(): Map<String, String> = buildMap {
        tabId?.let { put("tabid", it) }
        put("ft", firstRequestTime.toString())
        put("page", pageIndex.toString())
        contentsKey?.let { put("key", it) }
        bucket?.let { put("bucket", it) }
        if (isLocal) put("local", "1")
        if (lastVisitedTime > 0) put("lvt", lastVisitedTime.toString())
        if (buckets.isNotEmpty()) put("buckets", buckets.joinToString(","))
        if (apiVersion > 0) put("v", apiVersion.toString())
        if (videoTarget) put("video", "1")
        location?.let { put("jis", it) }
        contentsDelivery?.let { put("delivery", it.toString()) }
        if (interestLink) put("interestlink", "1")
    }
}
