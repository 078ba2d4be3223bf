/*
 * Each fluent setter overwrites one field and returns the same builder. build copies the current
 * values into a new QuriosityQuery, so the builder can be reused, for example for the next page
 * after setPageIndex. Unset fields keep the query's defaults, which its toMap leaves out. The
 * exception is firstRequestTime: at 0 it is still sent as "ft"="0".
 */
package jp.co.weltalin.android.yjtop.network.api.request

/** Builds a [QuriosityQuery]; a stream starts at page 0. */
class QuriosityRequestBuilder {

    private var tabId: String? = null
    private var firstRequestTime = 0L
    private var pageIndex = 0
    private var contentsKey: String? = null
    private var bucket: String? = null
    private var isLocal = false
    private var lastVisitedTime = 0L
    private var buckets: List<String> = emptyList()
    private var apiVersion = 0
    private var videoTarget = false
    private var location: String? = null
    private var contentsDelivery: Double? = null
    private var interestLink = false

    /**
     * The parameter is non-null, but the field stays null, and no "tabid" is sent, until this is
     * called.
     */
    fun setTabId(tabId: String) = apply { this.tabId = tabId }

    fun setFirstRequestTime(time: Long) = apply { firstRequestTime = time }

    fun setPageIndex(pageIndex: Int) = apply { this.pageIndex = pageIndex }

    fun setContentsKey(key: String?) = apply { contentsKey = key }

    fun setBucket(bucket: String?) = apply { this.bucket = bucket }

    fun setLocal(local: Boolean) = apply { isLocal = local }

    fun setLastVisitedTime(time: Long) = apply { lastVisitedTime = time }

    fun setBuckets(buckets: List<String>) = apply { this.buckets = buckets }

    fun setApiVersion(version: Int) = apply { apiVersion = version }

    fun setVideoTarget(target: Boolean) = apply { videoTarget = target }

    fun setLocation(jis: String?) = apply { location = jis }

    /**
     * Once set, the value cannot be put back to null through this builder.
     */
    fun setContentsDelivery(value: Double) = apply { contentsDelivery = value }

    fun setInterestLink(enabled: Boolean) = apply { interestLink = enabled }

    /**
     * The values are passed by position and must follow QuriosityQuery's parameter order. For
     * example, buckets listOf("a", "b") later maps to "buckets"="a,b".
     */
    fun build() = QuriosityQuery(
        tabId, firstRequestTime, pageIndex, contentsKey, bucket, isLocal,
        lastVisitedTime, buckets, apiVersion, videoTarget, location, contentsDelivery, interestLink
    )
}
