/*
 * Builds the point-activity profit state from login status, the default promotions and a per-user
 * slot count. getPointActivityMyProfit first requires a login and an available campaign URL. It
 * then returns a Loading state, or, when the user can see it, reads the slot count from the disk
 * cache and falls back to the API. The cache key comes from the encrypted user id, so
 * clearApiCache and the loader target the same entry.
 */
package jp.co.weltalin.android.yjtop.application.point

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.home.PromotionsService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.Promotions
import jp.co.weltalin.android.yjtop.domain.model.coupon.PointActivityMyProfit
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PointActivityPreference
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer

class PointActivityService(
    private val loginService: LoginService = DomainRegistry.ensureInstance().loginService,
    private val apiRepository: ApiRepository = DomainRegistry.ensureInstance().apiRepository,
    private val couponPreferenceRepository: PointActivityPreference = DomainRegistry.ensureInstance().preferenceRepositories.coupon(),
    private val cache: DiskCache2 = DomainRegistry.ensureInstance().diskCache,
    private val promotionsService: PromotionsService = PromotionsService(),
) {

    /**
     * Removes only the current user's slot-count entry and discards the removed value, so
     * completion carries no result.
     */
    fun clearApiCache(): Completable {
        return cache.remove(slotCountCacheKey()).ignoreElement()
    }

    fun getPointActivityMyProfit(isUserVisible: Boolean): Single<PointActivityMyProfit> {
        // Logged-out users get Unavailable without touching promotions or the cache.
        if (!loginService.isLoggedIn) return Single.just(PointActivityMyProfit.Unavailable)

        // A promotions failure becomes an empty Promotions, so the chain falls through to
        // Unavailable instead of erroring.
        return promotionsService.getDefaultPromotions()
            .onErrorReturnItem(Promotions())
            .flatMap { promotions ->
                when (val url = promotions.pointActivityCampaign?.takeIf { it.isAvailable() }?.url) {
                    null -> Single.just(PointActivityMyProfit.Unavailable)
                    else -> {
                        // When not visible, no slot count is fetched: Loading carries the stored
                        // point activity and the URL for a later load.
                        if (isUserVisible) loadPointActivityMyProfit(url)
                        else Single.just(PointActivityMyProfit.Loading(couponPreferenceRepository.getPointActivity(), url))
                    }
                }
            }
    }

    private fun slotCountCacheKey(): String {
        return CachePolicy.SLOT_COUNT.key(loginService.getEncryptedYid2())
    }

    private fun loadPointActivityMyProfit(url: String): Single<PointActivityMyProfit> {
        val pointActivity = couponPreferenceRepository.getPointActivity()
        val cacheKey = slotCountCacheKey()

        // The cache is tried first, and CacheFallback supplies the API load; Single.defer keeps
        // loadSlotCount from running until that fallback is subscribed.
        return cache
            .get<Int>(cacheKey)
            .compose(
                CacheFallback(
                    Single.defer {
                        loadSlotCount(cacheKey)
                    },
                ),
            )
            .onErrorReturnItem(-1)
            .map {
                when (it) {
                    -1 -> PointActivityMyProfit.Error(pointActivity, url)
                    else -> PointActivityMyProfit.Success(it, pointActivity, url)
                }
            }
    }

    private fun loadSlotCount(cacheKey: String): Single<Int> {
        return apiRepository.getSlotCount().compose(CacheTransformer(cache, cacheKey, CachePolicy.SLOT_COUNT))
    }
}
