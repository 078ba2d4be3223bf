package jp.co.weltalin.android.yjtop.network.api.request

/** Builds a [QuriosityQuery]; a stream starts at page 0. */
class QuriosityRequestBuilder {

    private var tabId: String? = null
    private var firstRequestTime = 0L
    private var pageIndex = 0
    private var contentsKey: String? = null
    private var bucket: String? = null
    private var isLocal = false

    fun setTabId(tabId: String) = apply { this.tabId = tabId }

    fun setFirstRequestTime(time: Long) = apply { firstRequestTime = time }

    fun setPageIndex(pageIndex: Int) = apply { this.pageIndex = pageIndex }

    fun setContentsKey(key: String?) = apply { contentsKey = key }

    fun setBucket(bucket: String?) = apply { this.bucket = bucket }

    fun setLocal(local: Boolean) = apply { isLocal = local }

    fun build() = QuriosityQuery(tabId, firstRequestTime, pageIndex, contentsKey, bucket, isLocal)
}
