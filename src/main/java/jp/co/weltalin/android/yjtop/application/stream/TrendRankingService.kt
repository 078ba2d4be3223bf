/*
 * Returns the trend ranking for the user's active AllTabTrendRankingBucket as a Single of
 * Response. Users in NON_TARGET or CONTROL, in no bucket, or in a bucket whose id is empty get
 * Response.empty() at once, with no API or cache access. With forceRefresh the API is called
 * first, and the TREND_RANKING disk cache is read only when that load fails. Without it, the cache
 * read comes first.
 */
package jp.co.weltalin.android.yjtop.application.stream

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.bucket.AllTabTrendRankingBucket
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer

/**
 * トレンドランキング取得する Service
 */
class TrendRankingService(domainRegistry: DomainRegistry) {

    /**
     * Dependencies are taken from the registry once, when the service is built.
     */
    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val diskCache: DiskCache = domainRegistry.diskCache
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService
    private val bucketService: BucketService = domainRegistry.bucketService

    fun getTrendRanking(forceRefresh: Boolean): Single<Response<TrendRanking>> {
        // These two buckets are tested before the general search, so they never become the bucket
        // sent to the API, even though they are enum values too.
        if (bucketService.isActive(AllTabTrendRankingBucket.NON_TARGET) || bucketService.isActive(AllTabTrendRankingBucket.CONTROL)) {
            return Single.just(Response.empty())
        }
        // A user in none of the buckets gives an empty response.
        val bucket = AllTabTrendRankingBucket.values().firstOrNull { bucketService.isActive(it) } ?: return Single.just(Response.empty())
        // ifEmpty maps an empty bucketId to null, so the elvis returns an empty response rather
        // than calling the API with a blank id.
        val bucketId = bucket.bucketId.ifEmpty { null } ?: return Single.just(Response.empty())
        return when (forceRefresh) {
            true -> {
                // On a load error, fall back to the cached ranking if one is usable
                loadRanking(bucketId)
                    .map { Response(it) }
                    .onErrorResumeNext { throwable: Throwable ->
                        diskCache.get<TrendRanking>(CachePolicy.TREND_RANKING.key()).onErrorReturnItem(DiskCache2.CacheEntry.empty())
                            .flatMap { cacheEntry ->
                                val value = cacheEntry.value
                                // A missing or expired entry rethrows the original load error. A
                                // failed cache read has already become an empty entry, so its own
                                // error is never surfaced.
                                if (value == null || cacheEntry.isExpired) {
                                    Single.error(throwable)
                                } else {
                                    Single.just(Response(value))
                                }
                            }
                    }
            }
            else -> {
                // Without forceRefresh the cache is read first and handed to
                // CacheFallback together with the loader.
                diskCache.get<TrendRanking>(CachePolicy.TREND_RANKING.key())
                    .compose(CacheFallback(Single.defer { loadRanking(bucketId) }))
                    .map { Response(it) }
            }
        }
    }

    /**
     * Every load goes through CacheTransformer under TREND_RANKING, the same key both cache
     * reads above use.
     */
    private fun loadRanking(bucketId: String): Single<TrendRanking> {
        // isTablet is read on each load rather than stored, so the value at call time is what gets
        // sent.
        return apiRepository.getTrendRanking(screenSizeService.isTablet, bucketId)
            .compose(CacheTransformer(diskCache, CachePolicy.TREND_RANKING.key(), CachePolicy.TREND_RANKING))
    }
}
