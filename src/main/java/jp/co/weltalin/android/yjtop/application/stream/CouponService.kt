/*
 * Gathers the data for a coupon screen from a disk cache with API fallbacks. Each source first
 * reads DiskCache under its CachePolicy key and, through CacheFallback, falls back to a deferred
 * API fetch that is composed with CacheTransformer using the same key and policy. For page 1,
 * getCouponSet zips six sources into one CouponSet and turns any failure into CouponSet.empty;
 * later pages carry only coupons. markBrandBadges sets each brand's badge from stored last-access
 * times in PointActivityPreference. On its first run it seeds those times instead and marks the
 * preference initialized.
 */
package jp.co.weltalin.android.yjtop.application.stream

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.coupon.Brands
import jp.co.weltalin.android.yjtop.domain.model.coupon.CouponSet
import jp.co.weltalin.android.yjtop.domain.model.coupon.Coupons
import jp.co.weltalin.android.yjtop.domain.model.coupon.PickupBanner
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PointActivityPreference
import jp.co.weltalin.android.yjtop.domain.model.coupon.CommerceCoupon
import jp.co.weltalin.android.yjtop.domain.model.coupon.OfferPickup
import java.util.concurrent.TimeUnit
import kotlin.math.max

class CouponService(
    private val crossUseListener: CrossUseListener,
    private val cache: DiskCache = DomainRegistry.getInstance().diskCache,
    private val apiRepository: ApiRepository = DomainRegistry.getInstance().apiRepository,
    private val couponPreferenceRepository: PointActivityPreference = DomainRegistry.getInstance().preferenceRepositories.coupon()
) {

    /**
     * The tablet flag from the screen size service is passed on to the brands API.
     */
    private fun fetchBrands(): Single<Brands> {
        return apiRepository.getCouponBrands(DomainRegistry.getInstance().screenSizeService.isTablet)
            .compose(CacheTransformer(cache, CachePolicy.COUPON_BRANDS.key(), CachePolicy.COUPON_BRANDS))
    }

    /**
     * onErrorReturn comes after the cache step, so a failed fetch gives an empty list and the
     * page-1 zip does not fail because of articles.
     */
    private fun getArticlesFromNetwork(): Single<ArrayList<FollowFeedArticle>> {
        return apiRepository.getCouponArticles()
            .map { list -> ArrayList(list) }
            .compose(CacheTransformer(cache, CachePolicy.COUPON_ARTICLES.key(), CachePolicy.COUPON_ARTICLES))
            .onErrorReturn { ArrayList() }
    }

    /**
     * The default banner with an empty Pickup is substituted before the cache step, so on error it
     * passes through CacheTransformer just like a fetched banner.
     */
    private fun fetchPickupBanner(): Single<PickupBanner> {
        // load banner
        return apiRepository.getPickupBanner()
            .onErrorReturnItem(PickupBanner(PickupBanner.Pickup()))
            .compose(CacheTransformer(cache, CachePolicy.COUPON_PICKUP.key(), CachePolicy.COUPON_PICKUP))
    }

    /**
     * Each page has its own cache entry, e.g. page 2 uses key("2") of COUPON_COUPONS.
     */
    private fun couponsPageKey(page: Int): String {
        return CachePolicy.COUPON_COUPONS.key(page.toString())
    }

    private fun fetchCouponsPage(page: Int): Single<Coupons> {
        return apiRepository.getCoupons(page)
            .compose(CacheTransformer(cache, couponsPageKey(page), CachePolicy.COUPON_COUPONS))
    }

    /**
     * Pages above 1 have no error fallback, and a null body throws inside map, so the error
     * reaches the subscriber. For page 1, an error from any of the six sources or a null coupons
     * body gives CouponSet.empty. The timestamp is the later of the two, e.g. 1000 and 1500 give
     * 1500.
     */
    fun getCouponSet(page: Int = 1, isUserVisible: Boolean = false): Single<CouponSet> {
        return if (page > 1) {
            fetchCoupons(page).map { CouponSet(it.body()!!) }
        } else {
            Single.zip(
                fetchCoupons(page),
                getCachedBrands(),
                getCachedPickupBanner(),
                getCachedArticles(),
                crossUseListener.getCommerceCoupons(),
                crossUseListener.getOfferPickupCoupons()
            ) { coupons: Response<Coupons>, brands: Brands, pickupBanner: PickupBanner, articles: List<FollowFeedArticle>,
                commerceCoupons: Response<List<CommerceCoupon>>, offerPickupCoupons: Response<List<OfferPickup>> ->

                CouponSet(
                    coupons.body()!!,
                    markBrandBadges(brands),
                    pickupBanner,
                    articles,
                    max(coupons.timeStamp, commerceCoupons.timeStamp),
                    commerceCouponList = commerceCoupons.body() ?: emptyList(),
                    offerPickupList = offerPickupCoupons.body() ?: emptyList()
                )
            }.onErrorReturn { CouponSet.empty }
        }
    }

    /**
     * The timestamp is taken when the value is emitted, after the cache-or-network step, so it is
     * the read time even for a cached page.
     */
    fun fetchCoupons(page: Int): Single<Response<Coupons>> {
        return cache.get<Coupons>(couponsPageKey(page))
            .compose(CacheFallback(Single.defer { fetchCouponsPage(page) }))
            .map { Response(it, System.currentTimeMillis()) }
    }

    fun getCachedBrands(): Single<Brands> {
        return cache.get<Brands>(CachePolicy.COUPON_BRANDS.key())
            .compose(CacheFallback(Single.defer { fetchBrands() }))
    }

    fun getCachedArticles(): Single<List<FollowFeedArticle>> {
        return cache.get<ArrayList<FollowFeedArticle>>(CachePolicy.COUPON_ARTICLES.key())
            .compose(CacheFallback(Single.defer { getArticlesFromNetwork() }))
    }

    fun getCachedPickupBanner(): Single<PickupBanner> {
        return cache.get<PickupBanner>(CachePolicy.COUPON_PICKUP.key())
            .compose(CacheFallback(Single.defer { fetchPickupBanner() }))
    }

    /**
     * Times are compared in seconds, and the hold is 259200 s. A brand that arrived 300000 s ago
     * loses its badge. Within the hold, a stored time of 0 shows the badge; otherwise the badge
     * shows only if the stored time differs from newArrivalTime. On the first run, each arrival
     * time is stored and isShowBadge is left unchanged.
     */
    fun markBrandBadges(brands: Brands): Brands {
        val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val holdTimeInSeconds = TimeUnit.HOURS.toSeconds(72)
        val initializedPreference = couponPreferenceRepository.isInitialized()

        brands.brandList.forEach {
            if (!initializedPreference) {
                couponPreferenceRepository.setLastAccessTime(it.id, it.newArrivalTime)
            } else if(holdTimeInSeconds < now - it.newArrivalTime) {
                it.isShowBadge = false
            } else {
                val lastAccessTime = couponPreferenceRepository.getLastAccessTime(it.id)
                when {
                    lastAccessTime == 0 -> {
                        it.isShowBadge = true
                    }
                    else -> {
                        it.isShowBadge = it.newArrivalTime != lastAccessTime
                    }
                }
            }
        }

        // Set only after the loop, so every brand in this first list is seeded before later calls
        // take the badge path.
        if (!initializedPreference) {
            couponPreferenceRepository.setInitialized(true)
        }

        // The same Brands instance is returned, with its entries changed in place.
        return brands
    }
}
