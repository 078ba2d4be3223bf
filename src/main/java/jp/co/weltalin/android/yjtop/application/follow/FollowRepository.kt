package jp.co.weltalin.android.yjtop.application.follow

import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowFeed
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList
import jp.co.weltalin.android.yjtop.domain.model.Response

/** The follow themes that the follow screens read from the API. */
class FollowRepository(domainRegistry: DomainRegistry) {

    private val apiRepository = domainRegistry.apiRepository
    private val diskCache = domainRegistry.diskCache
    private val followStream = domainRegistry.preferenceRepositories.followStream()

    /** A page of the themes the logged-in user follows (v1/follow/themes reads the login, not the user agent). */
    fun getAuthFollowList(page: Int, userAgent: String): Single<FollowThemeList> = apiRepository.getFollowThemes(page)

    /** A page of the themes found for [query] (theme search). */
    fun searchThemes(query: String, page: Int): Single<FollowThemeList> = apiRepository.getFollowThemeList(query, page)

    /** A page of the themes recommended to the logged-in user, asked for with the system's user agent. */
    fun getRecommendThemes(page: Int): Single<FollowThemeList> =
        apiRepository.getRecommendedFollowThemes(page, System.getProperty("http.agent").orEmpty())

    /** A page of a theme's contents with the theme itself (the theme detail screen). */
    fun loadThemeDetail(themeId: String, page: Int, userAgent: String): Single<FollowDetail> =
        apiRepository.getFollowThemeDetail(themeId, page, userAgent)

    /**
     * A page of the follow feed (`v1/follow/feed`) for the area [locationCode], kept for [CachePolicy.FOLLOW_FEED]: a
     * page read from the cache is stamped with its entry's time, so the same entry is the same [Response].
     */
    fun getFollowFeed(userAgent: String, locationCode: String, page: Int): Single<Response<FollowFeed>> {
        val key = CachePolicy.FOLLOW_FEED.key(page.toString())
        val fetch = Single.defer { apiRepository.getFollowFeed(userAgent, locationCode, page) }
            .flatMap { diskCache.put(key, it, CachePolicy.FOLLOW_FEED.ttl, CachePolicy.FOLLOW_FEED.timeUnit) }
        return diskCache.get<FollowFeed>(key).onErrorReturnItem(jp.co.weltalin.android.yjtop.domain.cache.DiskCache2.CacheEntry.empty())
            .flatMap { if (it.isEmpty || it.isExpired || it.value == null) fetch else Single.just(it) }
            .map { Response(it.value, it.expirationTime) }
    }

    /** Drops the kept pages of the follow feed (up to the last page the tab asks for), so the next load asks anew. */
    fun clearFollowFeedCache(): Completable =
        Completable.merge((1..FOLLOW_FEED_PAGES).map { diskCache.remove(CachePolicy.FOLLOW_FEED.key(it.toString())).ignoreElement() })

    fun getViaLoginThemeId(): String = followStream.getViaLoginThemeId()

    fun setViaLoginThemeId(themeId: String) = followStream.setViaLoginThemeId(themeId)

    companion object {
        private const val FOLLOW_FEED_PAGES = 10
    }
}
