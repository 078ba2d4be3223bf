package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.Response

/**
 * The pages of one recommendation stream as they came in: page 0 starts the stream, each next page
 * follows it. The stream ends when its last page says there is no next one; [setError] stops it.
 */
class QuriosityResponseManager {

    /** What the server said of the user with the latest page: its log info and experiment buckets. */
    class Latest(val info: String?, val bucketList: List<String>)

    private val pages = mutableListOf<Response<Quriosity>>()
    private var error = false
    private var noContents = false
    private var lastVisitedTime = 0L

    val articles: List<QuriosityArticle> get() = pages.flatMap { it.body()?.articles.orEmpty() }

    val digests: List<QuriosityDigest> get() = pages.firstOrNull()?.body()?.digests.orEmpty()

    val lastPageArticles: List<QuriosityArticle> get() = pages.lastOrNull()?.body()?.articles.orEmpty()

    /** Adds a page; [isFirst] starts a new stream with it. */
    fun add(response: Response<Quriosity>, isFirst: Boolean) {
        if (isFirst) pages.clear()
        pages.add(response)
    }

    fun clear() = pages.clear()

    fun setError(error: Boolean) {
        this.error = error
    }

    fun hasError(): Boolean = error

    /** Whether the server answered the stream with no contents (the local tab's empty timeline). */
    fun setNoContents(noContents: Boolean) {
        this.noContents = noContents
    }

    fun isNoContents(): Boolean = noContents

    fun getResponse(index: Int): Response<Quriosity>? = pages.getOrNull(index)

    /** The side-kick articles beside the timeline: the stream's answer in this tree carries none. */
    fun getSideKickArticles(): List<QuriosityArticle> = emptyList()

    fun hasNoResponse(): Boolean = pages.isEmpty()

    fun isEmpty(): Boolean = articles.isEmpty()

    fun isLastPage(): Boolean = pages.isNotEmpty() && pages.last().body()?.hasNext() != true

    fun nextPageIndex(): Int = pages.size

    fun firstRequestTime(): Long = pages.firstOrNull()?.body()?.requestTime ?: 0L

    fun requestTime(pageIndex: Int): Long = pages.getOrNull(pageIndex)?.timeStamp ?: 0L

    fun lastVisitedTime(): Long = lastVisitedTime

    fun setLastVisitedTime(time: Long) {
        lastVisitedTime = time
    }

    fun latest(): Latest = pages.lastOrNull()?.body()?.user.let { Latest(it?.info, it?.bucketList.orEmpty()) }

    /** Whether page [index] is already held with the same time as [response]. */
    fun equalsResponse(index: Int, response: Response<Quriosity>): Boolean =
        pages.getOrNull(index)?.let { it.body() != null && it.equalTimeStamp(response) } ?: false
}
