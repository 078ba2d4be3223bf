/*
 * Returns promotions by reading the disk cache first and, through CacheFallback, a deferred API
 * request that is passed through CacheTransformer with the same cache key and policy. The cache
 * key depends only on the optional jis value, while the tablet flag is read only when the API
 * request is built. Every result then goes through trackPromotions before it reaches the caller.
 */
package jp.co.weltalin.android.yjtop.application.home

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.model.Promotions
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class PromotionsService(
    domainRegistry: DomainRegistry = DomainRegistry.ensureInstance()
) {
    private val apiRepository = domainRegistry.apiRepository
    private val diskCache = domainRegistry.diskCache
    private val screenSizeService = domainRegistry.screenSizeService
    private val debugPreference = domainRegistry.preferenceRepositories.debug()

    fun getDefaultPromotions(): Single<Promotions> {
        return getPromotions(null)
    }

    fun getPromotions(jis: String?): Single<Promotions> {
        // A jis of "13101" gives the suffix "_13101", and a null jis gives an empty suffix, so all
        // default requests share one cache entry.
        val cacheKey = CachePolicy.PROMOTIONS.key(jis?.let { "_$it" } ?: "")
        return diskCache.get<Promotions>(cacheKey)
            .compose(
                CacheFallback(
                    Single.defer {
                        requestPromotions(jis, screenSizeService.isTablet, cacheKey)
                    }
                )
            )
            .map { trackPromotions(it) }
    }

    private fun requestPromotions(jis: String?, isTablet: Boolean, cacheKey: String): Single<Promotions> {
        // The same key used for the read is given to CacheTransformer, so what this request
        // produces is tied to the entry getPromotions looks up.
        return apiRepository.getPromotions(jis, isTablet).compose(CacheTransformer(diskCache, cacheKey, CachePolicy.PROMOTIONS))
    }

    private fun trackPromotions(promotions: Promotions): Promotions {
        // The promotions pass through unchanged.
        return promotions
    }
}
