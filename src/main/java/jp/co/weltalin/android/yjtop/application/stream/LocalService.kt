/*
 * Serves local-area content for the area code jis: follow theme details, local tool contents, top
 * links and Luigi. Most getters read DiskCache first and hand CacheFallback a deferred fetch that
 * runs the API and writes the result through CacheTransformer under the same CachePolicy key.
 * getLocalToolContents skips the cache entirely. Every public getter ends with onErrorReturn, so
 * failures reach subscribers as Response(e) rather than as stream errors. getLuigi with
 * forceRefresh reverses the order: it calls the API first and reads the cache only after an error.
 */
package jp.co.weltalin.android.yjtop.application.stream

import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer

/**
 * When no arguments are passed, the repository, screen size service and cache are taken from
 * DomainRegistry.getInstance() at construction time.
 */
class LocalService(private val jis: String,
                   private val apiRepository: ApiRepository = DomainRegistry.getInstance().apiRepository,
                   private val screenSizeService: ScreenSizeService = DomainRegistry.getInstance().screenSizeService,
                   private val cache: DiskCache = DomainRegistry.getInstance().diskCache) {

    companion object

    /**
     * Each of these keys is built once from jis, for example jis "13101" gives
     * "first-local_13101-contents".
     */
    val contentsKey: String = "first-local_" + jis + "-contents"
    val chainStoresKey: String = "first-local_" + jis + "-chainstores"
    val editorsKey: String = "first-local_" + jis + "-editors"

    private fun fetchFollowDetail(themeId: String, page: Int): Single<FollowDetail> {
        return apiRepository.getFollowThemeDetail(themeId, page, "")
    }

    private fun buildDetailCacheKey(themeId: String, page: Int): String {
        // The page is appended to themeId as decimal digits, so theme "t" and page 3 give
        // key("t3").
        return CachePolicy.FOLLOW_DETAIL.key(themeId + page)
    }

    private fun fetchFollowDetailCached(themeId: String, page: Int): Single<FollowDetail> {
        // The fetched detail is written to the cache under the same key that getFollowDetail
        // reads.
        return fetchFollowDetail(themeId, page).compose(CacheTransformer(cache, buildDetailCacheKey(themeId, page), CachePolicy.FOLLOW_DETAIL))
    }

    private fun toDetailErrorResponse(e: Throwable): Response<FollowDetail> {
        return Response(e)
    }

    fun getFollowDetail(themeId: String, page: Int): Single<Response<FollowDetail>> {

        // Reads the cache first, and the deferred fetch runs only if CacheFallback subscribes to
        // it; any error from either step becomes Response(e).
        return cache.get<FollowDetail>(buildDetailCacheKey(themeId, page))
                .compose(CacheFallback(Single.defer { fetchFollowDetailCached(themeId, page) })).map { Response(it) }
                .onErrorReturn { e -> toDetailErrorResponse(e) }
    }

    fun getLocalToolContents(url: String): Single<Response<LocalToolContents>> {
        // Never cached: each call hits the API and stamps the response with the current time in
        // milliseconds.
        return apiRepository.getLocalToolContents(url, jis, screenSizeService.isTablet)
                .map { Response(it, System.currentTimeMillis()) }
                .onErrorReturn { e -> toToolContentsErrorResponse(e) }
    }

    private fun fetchLocalTopLinks(cacheKey: String): Single<ArrayList<TopLink>> {
        return apiRepository.getTopLinks(jis)
                .map { ArrayList(it) }
                .compose(CacheTransformer(cache, cacheKey, CachePolicy.LOCAL_TOPLINK_2ND))
    }

    private fun toToolContentsErrorResponse(e: Throwable): Response<LocalToolContents> {
        return Response(e)
    }

    fun getLocalTopLinks(): Single<Response<ArrayList<TopLink>>> {
        // One top-link entry per area code, under the LOCAL_TOPLINK_2ND policy.
        val cacheKey = CachePolicy.LOCAL_TOPLINK_2ND.key(jis)
        return cache.get<ArrayList<TopLink>>(cacheKey)
                .compose(CacheFallback(Single.defer { fetchLocalTopLinks(cacheKey) })).map { Response(it) }
                .onErrorReturn { e -> toTopLinksErrorResponse(e) }
    }

    private fun toTopLinksErrorResponse(e: Throwable): Response<ArrayList<TopLink>> {
        return Response(e)
    }

    private fun fetchLuigi(cacheKey: String): Single<Luigi> {
        return apiRepository.getLuigi(jis)
                .compose(CacheTransformer(cache, cacheKey, CachePolicy.LUIGI))
    }

    private fun toLuigiErrorResponse(e: Throwable): Response<Luigi> {
        return Response(e)
    }

    fun getLuigi(forceRefresh: Boolean): Single<Response<Luigi>> {
        val cacheKey = CachePolicy.LUIGI.key(jis)
        return if (forceRefresh) {
            // On a network error fall back to the cached value, else report the error
            fetchLuigi(cacheKey).map { Response(it) }.onErrorResumeNext { e ->
                cache.get<Luigi>(cacheKey).compose(CacheFallback(Single.defer { Single.error<Luigi>(e) })).map { Response(it) }.onErrorReturn { Response(e) }
            }
        } else {
            // Default path: cached Luigi first, with a deferred API fetch that also rewrites the
            // cache.
            cache.get<Luigi>(cacheKey)
                    .compose(CacheFallback(Single.defer { fetchLuigi(cacheKey) })).map { Response(it) }
                    .onErrorReturn { e -> toLuigiErrorResponse(e) }
        }
    }

}
