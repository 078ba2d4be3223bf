package jp.co.weltalin.android.yjtop.stream2.follow

import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.model.FollowFeed
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedContents
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated

/**
 * The pages of the follow feed loaded so far (page 1 first), whether the user follows any theme, the guide page
 * shown until one is followed, and whether the last page failed.
 */
class FollowFeedState {

    private val responses = mutableListOf<Response<FollowFeed>>()
    private var following = false
    private var guideHtml: String? = null
    private var loadFailed = false

    /** The number of the page to load next. */
    fun getNextPage(): Int = responses.size + 1

    /** Whether the last page loaded holds the feed's end. */
    fun isReachedEnd(): Boolean = responses.lastOrNull()?.body()?.hasNextPage() == false

    fun isLoadFailed(): Boolean = loadFailed

    fun setLoadFailed(failed: Boolean) {
        loadFailed = failed
    }

    /** Whether [response] is the answer already kept for [page] (the same cache entry). */
    fun isSameResponse(page: Int, response: Response<FollowFeed>): Boolean = responses.getOrNull(page - 1)?.equalTimeStamp(response) == true

    /** Keeps [response] as the next page, or as page 1 in place of all pages when [isFirstPage]. */
    fun addResponse(response: Response<FollowFeed>, isFirstPage: Boolean) {
        if (isFirstPage) clear()
        responses.add(response)
    }

    fun clear() {
        responses.clear()
        guideHtml = null
    }

    fun isEmpty(): Boolean = responses.isEmpty()

    fun getResponseCount(): Int = responses.size

    fun getResponse(index: Int): Response<FollowFeed>? = responses.getOrNull(index)

    fun isFollowing(): Boolean = following

    fun setFollowing(following: Boolean) {
        this.following = following
    }

    /** The guide page of the feed's answer (its appeal), null when it has none. */
    fun getGuideHtml(): String? = guideHtml

    fun setGuide(response: Response<FollowFeed>) {
        guideHtml = response.body()?.appeal?.takeIf { it.isNotEmpty() }
    }

    /** The articles of all pages, each once (a later page repeats none of an earlier one). */
    fun getArticles(): List<Any> {
        val ids = HashSet<String>()
        return responses.flatMap { it.body()?.allArticles.orEmpty() }.filter { ids.add((it as FollowFeedContents).id) }
    }

    /** The theme suggestions of all pages, each at its place in the feed. */
    fun getRelatedArticles(): List<ThemeArticleRelated> = responses.flatMap { it.body()?.interruptions.orEmpty() }

    /** The feed's answer turns no ads off: its ads are those of the follow unit. */
    fun isAdDisabled(): Boolean = false

    /** The key the follow unit's ads are kept under. */
    fun getAdParam(): Any = CachePolicy.FOLLOW_FEED.prefix
}
