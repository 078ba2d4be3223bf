package jp.co.weltalin.android.yjtop.application.pacific

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import cache.CacheFallback
import cache.CacheTransformer
import cache.TopicsDetailCacheTransformer
import cache.TopicsDetailFetchTransformer
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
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
import se.t_2

class PacificService(domainRegistry: DomainRegistry) {

    private val diskCache: DiskCache = domainRegistry.diskCache
    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val loginService: LoginService = domainRegistry.loginService
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService
    private val bucketService: BucketService = domainRegistry.bucketService

    /**
     * Topics and non-topics content with the same id get separate keys, e.g. id "123" becomes
     * "_topics123" for topics and stays "123" otherwise.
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
    ): t_2<Response<LinkedContents>> {
        return apiRepository.getLinkedContents(serviceId, contentId, video, screenSizeService.getScreenSize())
            .c(CacheTransformer(diskCache, cacheKey, CachePolicy.LINKED_CONTENTS))
    }

    private fun buildTopicsDetailCacheKey(topicsId: String): String {
        return CachePolicy.TOPICS_DETAIL.key(topicsId)
    }

    private fun fetchTopicsDetail(topicsId: String): t_2<PacificTopicsDetail> {
        // Uses the same key that getTopicsDetail reads, so a stored result is found on the next
        // read.
        return apiRepository.getTopicsDetail(topicsId, screenSizeService.getScreenSize())
            .c(TopicsDetailCacheTransformer(diskCache, buildTopicsDetailCacheKey(topicsId), CachePolicy.TOPICS_DETAIL))
    }

    /**
     * Null or empty JSON gives an empty offset and never reaches the mapper.
     */
    fun parseArticleOffset(json: String?): PacificArticleOffset {
        return if (json.isNullOrEmpty()) {
            PacificArticleOffset.empty()
        } else {
            PacificArticleOffsetMapper().apply(json)
        }
    }

    fun getArticle(contentId: String): t_2<PacificArticle> {
        return apiRepository.getArticle(contentId, screenSizeService.getScreenSize())
    }

    fun getLinkedContentsInfo(
        serviceId: String,
        contentId: String,
        video: Boolean,
        isTopics: Boolean,
        forceRefresh: Boolean
    ): t_2<Response<LinkedContents>> {
        // An empty id becomes "none" for both the cache key and the request.
        val target = if (contentId.isEmpty()) "none" else contentId
        val cacheKey = buildLinkedContentsCacheKey(target, isTopics)
        return if (forceRefresh) {
            // 取得に失敗した場合、有効なキャッシュがあればそれを返す
            fetchLinkedContents(serviceId, target, video, cacheKey).z { throwable ->
                diskCache.get(cacheKey).B(DiskCache.CacheEntry.ioScheduler())
                    .r {
                        // An expired or error entry must not be served here; the original fetch
                        // throwable is passed on instead.
                        if (it.isExpired || it.isError) {
                            t_2.o(throwable)
                        } else {
                            // Keeps the stored time, so the response carries the cache entry's
                            // time.
                            t_2.w(Response(it.data, it.time))
                        }
                    }
            }
        } else {
            // The fetch is wrapped in a lambda and is not built here; it is handed to
            // CacheFallback.
            diskCache.get(cacheKey)
                .c(CacheFallback(t_2.i {
                    fetchLinkedContents(serviceId, target, video, cacheKey)
                }))
        }
    }

    fun getThemeArticleRelated(articleUrl: String): t_2<Response<ThemeArticleRelated>> {
        // The login state picks the endpoint; both results are wrapped into a Response.
        return loginService.isLoggedIn
            .r {
                if (it) apiRepository.getThemeArticleRelatedWithLogin(articleUrl)
                else apiRepository.getThemeArticleRelatedWithoutLogin(articleUrl)
            }
            .x { Response(it) }
    }

    fun getTopicsDetail(topicsId: String): t_2<PacificTopicsDetail> {
        return diskCache.get(buildTopicsDetailCacheKey(topicsId))
            .c(TopicsDetailFetchTransformer(t_2.i { fetchTopicsDetail(topicsId) }))
    }

    fun getArticleDetail(contentId: String): t_2<PacificArticle> {
        return apiRepository.getArticleDetail(contentId, screenSizeService.getScreenSize())
    }

    fun mergeArticleList(
        articles: List<QuriosityArticle>,
        extras: List<LinkedContents.Extra>,
        adList: AdList,
        themeArticleRelated: ThemeArticleRelated,
        mmonAd: Any?,
        isTopics: Boolean
    ): List<Any> {
        // Only the list inside adList is passed to the merger.
        return ArticleListMerger.merge(articles, extras, adList.list, themeArticleRelated, mmonAd, isTopics)
    }
}
