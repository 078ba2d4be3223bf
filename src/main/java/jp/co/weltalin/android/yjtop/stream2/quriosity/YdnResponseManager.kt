package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response

/**
 * The in-feed ad pages of one stream: the first page comes with the stream's first page (ad index 1),
 * each next one with a next stream page. An answer without ads ends them; a failed one stops them.
 */
class YdnResponseManager {

    private val pages = mutableListOf<Response<AdList>>()
    private var lastTimeStamp = 0L

    /** Adds an ad page; [isFirst] starts the ads of a new stream with it. */
    @JvmOverloads
    fun add(response: Response<AdList>, isFirst: Boolean = false) {
        if (isFirst) pages.clear()
        pages.add(response)
    }

    fun clear() = pages.clear()

    fun firstResponse(): Response<AdList>? = pages.firstOrNull()

    fun nextIndex(): Int = pages.size + 1

    fun hasError(): Boolean = pages.lastOrNull()?.error() != null

    fun isLastPage(): Boolean = pages.lastOrNull()?.let { it.error() == null && it.body()?.list.isNullOrEmpty() } ?: false

    fun equalsResponse(index: Int, response: Response<AdList>): Boolean =
        pages.getOrNull(index - 1)?.equalTimeStamp(response) ?: false

    fun lastTimeStamp(): Long = lastTimeStamp

    fun setLastTimeStamp(timeStamp: Long) {
        lastTimeStamp = timeStamp
    }

    /** The ads of all pages in order; null before any page has ads. */
    fun adDataList(): List<AdData>? = pages.flatMap { it.body()?.list.orEmpty() }.ifEmpty { null }
}
