package jp.co.weltalin.android.yjtop.application.stream

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.bucket.AllTabTrendRankingBucket
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import pd.t_2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import transformer.CacheOrLoadTransformer
import transformer.CacheSaveTransformer

/**
 * トレンドランキング取得する Service
 */
class TrendRankingService(domainRegistry: DomainRegistry) {

    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val diskCache: DiskCache = domainRegistry.diskCache
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService
    private val bucketService: BucketService = domainRegistry.bucketService

    fun getTrendRanking(forceRefresh: Boolean): t_2<Response<TrendRanking>> {
        // Users in the NON_TARGET or CONTROL bucket get an empty response and never reach the API
        // or the disk cache.
        if (bucketService.isActive(AllTabTrendRankingBucket.NON_TARGET) || bucketService.isActive(AllTabTrendRankingBucket.CONTROL)) {
            return t_2.z(Response.empty())
        }
        // The experiment id comes from the first enum constant, so all AllTabTrendRankingBucket
        // values must share one experimentId. A missing bucket, or one of another type, gives an
        // empty response.
        val bucket = bucketService.getBucket(AllTabTrendRankingBucket.values().first().experimentId) as? AllTabTrendRankingBucket ?: return t_2.z(Response.empty())
        // A bucket without an id is treated like no bucket.
        val bucketId = bucket.bucketId ?: return t_2.z(Response.empty())
        return when (forceRefresh) {
            true -> {
                // On a load error, fall back to the cached ranking if one is usable
                loadRanking(bucketId)
                    .C { throwable ->
                        diskCache.get(CachePolicy.TREND_RANKING.key).E(DiskCache.Entry.empty())
                            .u { cacheEntry ->
                                if (cacheEntry.isEmpty || cacheEntry.isExpired) {
                                    // An empty or expired entry is never served; the load's
                                    // throwable is passed on instead.
                                    t_2.r(throwable)
                                } else {
                                    t_2.z(Response(cacheEntry.data, cacheEntry.headers))
                                }
                            }
                    }
            }
            else -> {
                // Without forceRefresh the cache is read first and handed to
                // CacheOrLoadTransformer together with the loader.
                diskCache.get(CachePolicy.TREND_RANKING.key)
                    .c(CacheOrLoadTransformer(t_2.i { loadRanking(bucketId) }))
            }
        }
    }

    /**
     * Every load goes through CacheSaveTransformer under TREND_RANKING, the same key both cache
     * reads above use.
     */
    private fun loadRanking(bucketId: String): t_2<Response<TrendRanking>> {
        return apiRepository.getTrendRanking(screenSizeService.screenSize, bucketId)
            .c(CacheSaveTransformer(diskCache, CachePolicy.TREND_RANKING))
    }
}
