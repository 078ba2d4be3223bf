/*
 * Supplies the article screens with data. Articles and article details come straight from the API,
 * while linked contents and topic details are read through the disk cache with an API fetch behind
 * it. Related theme articles use a login-dependent endpoint, and content-provider logs are posted
 * over plain HTTP. Collaborators are read from the DomainRegistry once at construction, and every
 * API call here that takes a tablet flag gets it from the screen-size service.
 */
package jp.co.weltalin.android.yjtop.application.pacific

import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException
import java.net.URL
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.PacificArticleOffset
import jp.co.weltalin.android.yjtop.domain.model.PacificTopicsDetail
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PacificArticleOffsetMapper
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

class PacificService(domainRegistry: DomainRegistry) {

    private val diskCache: DiskCache2 = domainRegistry.diskCache
    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val loginService: LoginService = domainRegistry.loginService
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService
    private val bucketService: BucketService = domainRegistry.bucketService

    /**
     * Topic ids get a "_topics" prefix so that a topic and an article with the same id never share
     * an entry. For example, id "123" with isTopics true is keyed from "_topics123".
     */
    private fun buildLinkedContentsCacheKey(contentId: String, isTopics: Boolean): String {
        val target = if (isTopics) "_topics$contentId" else contentId
        return CachePolicy.LINKED_CONTENTS.key(target)
    }

    private fun fetchLinkedContents(
        serviceId: String,
        contentId: String,
        video: Boolean,
        cacheKey: String
    ): Single<LinkedContents> {
        // The caller's cacheKey is passed in rather than rebuilt, so the transformer works on the
        // same key that getLinkedContentsInfo reads.
        return apiRepository.getLinkedContents(serviceId, contentId, video, screenSizeService.isTablet)
            .compose(CacheTransformer(diskCache, cacheKey, CachePolicy.LINKED_CONTENTS))
    }

    private fun buildTopicsDetailCacheKey(topicsId: String): String {
        return CachePolicy.TOPICS_DETAIL.key(topicsId)
    }

    private fun fetchTopicsDetail(topicsId: String): Single<PacificTopicsDetail> {
        // The key comes from buildTopicsDetailCacheKey, the same one getTopicsDetail reads, so
        // both paths agree on the entry.
        return apiRepository.getPacificTopicsDetail(topicsId, screenSizeService.isTablet, null)
            .compose(CacheTransformer(diskCache, buildTopicsDetailCacheKey(topicsId), CachePolicy.TOPICS_DETAIL))
    }

    fun parseArticleOffset(json: String?): PacificArticleOffset {
        // Null and empty text both yield PacificArticleOffset.empty() without invoking the mapper.
        return if (json.isNullOrEmpty()) {
            PacificArticleOffset.empty()
        } else {
            PacificArticleOffsetMapper().apply(json)
        }
    }

    fun getArticle(contentId: String): Single<PacificArticle> {
        return apiRepository.getPacificArticle(contentId, screenSizeService.isTablet, null)
    }

    /** The linked contents of an article, stamped with the time they were read (the list redraws when the stamp changes). */
    fun getLinkedContentsInfo(
        serviceId: String,
        contentId: String,
        video: Boolean,
        isTopics: Boolean,
        forceRefresh: Boolean
    ): Single<Response<LinkedContents>> {
        // The substitute "none" is used for both the cache key and the request, so an empty id and
        // the literal id "none" share one cache entry.
        val target = if (contentId.isEmpty()) "none" else contentId
        val cacheKey = buildLinkedContentsCacheKey(target, isTopics)
        return if (forceRefresh) {
            // 取得に失敗した場合、有効なキャッシュがあればそれを返す
            fetchLinkedContents(serviceId, target, video, cacheKey).map { Response(it, System.currentTimeMillis()) }.onErrorResumeNext { throwable: Throwable ->
                diskCache.get<LinkedContents>(cacheKey)
                    .flatMap {
                        // An empty or expired entry must not be served here; the original fetch
                        // throwable is passed on instead.
                        val value = it.value
                        // For example, a failed refresh with a cached, unexpired entry yields that
                        // entry stamped with the current time. An expired entry instead surfaces
                        // the fetch error.
                        if (it.isEmpty || it.isExpired || value == null) Single.error(throwable) else Single.just(Response(value, System.currentTimeMillis()))
                    }
            }
        } else {
            // Without forceRefresh the cache is read first and CacheFallback receives the fetch.
            // Single.defer keeps the API request from being built until something subscribes to
            // it.
            diskCache.get<LinkedContents>(cacheKey)
                .compose(CacheFallback(Single.defer {
                    fetchLinkedContents(serviceId, target, video, cacheKey)
                }))
                .map { Response(it, System.currentTimeMillis()) }
        }
    }

    fun getThemeArticleRelated(articleUrl: String): Single<Response<ThemeArticleRelated>> {
        // fromCallable reads the login flag at subscription time, not when the Single is created,
        // so the endpoint follows the login state at that moment.
        return Single.fromCallable { loginService.isLoggedIn }
            .flatMap {
                if (it) apiRepository.getLoginThemeArticleRelated(articleUrl)
                else apiRepository.getThemeArticleRelated(articleUrl)
            }
            .map { Response(it) }
    }

    fun getTopicsDetail(topicsId: String): Single<PacificTopicsDetail> {
        // The topics-detail path has no force-refresh branch. It always goes through the cache
        // lookup, with the deferred fetch handed to CacheFallback.
        return diskCache.get<PacificTopicsDetail>(buildTopicsDetailCacheKey(topicsId))
            .compose(CacheFallback(Single.defer { fetchTopicsDetail(topicsId) }))
    }

    fun getArticleDetail(contentId: String): Single<PacificArticle> {
        return apiRepository.getPacificArticleDetail(contentId, screenSizeService.isTablet, null)
    }

    /**
     * Posts the news content providers' log [body] with the browser cookie [bcookie]. The path of
     * [url] is sent to the app's API (`yjtop.apiUrl`) when that is set, else to [url] itself.
     */
    fun postCpLog(url: String, bcookie: String, body: String): Completable = Completable.fromAction {
        val target = System.getProperty("yjtop.apiUrl")?.let { it.trimEnd('/') + URL(url).path } ?: url
        val request = Request.Builder().url(target).header("Cookie", "B=$bcookie")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // The call blocks the subscribing thread, and use closes the response. A status outside
        // 2xx becomes an IOException such as "cplog 503", which fails the Completable.
        OkHttpClient().newCall(request).execute().use { if (!it.isSuccessful) throw IOException("cplog ${it.code}") }
    }

    fun mergeArticleList(
        articles: List<QuriosityArticle>,
        extras: List<LinkedContents.Extra>,
        adList: AdList,
        themeArticleRelated: ThemeArticleRelated,
        mmonAd: Any?,
        isTopics: Boolean
    ): List<Any> {
        // Only the list held by adList is passed on; the other arguments go through unchanged.
        return ArticleListMerger.merge(articles, extras, adList.list, themeArticleRelated, mmonAd, isTopics)
    }
}
