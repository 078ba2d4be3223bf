package jp.co.weltalin.android.yjtop.application.stream

import aj.CacheFallback
import aj.CacheTransformer
import aj.TopicsDetailCacheTransformer
import aj.TopicsDetailFetchTransformer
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
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CouponPreferenceRepository
import se.t_2
import java.util.concurrent.TimeUnit
import kotlin.math.max

class CouponService(
    private val crossUseListener: CrossUseListener,
    private val cache: DiskCache = DomainRegistry.from().diskCache,
    private val apiRepository: ApiRepository = DomainRegistry.from().apiRepository,
    private val couponPreferenceRepository: CouponPreferenceRepository = DomainRegistry.from().preferenceRepositories.coupon()
) {

    private fun fetchBrands(): t_2<Brands> {
        return apiRepository.getCouponBrands()
            .c(TopicsDetailCacheTransformer(cache, CachePolicy.COUPON_BRANDS))
    }

    private fun getArticlesFromNetwork(): t_2<ArrayList<FollowFeedArticle>> {
        return apiRepository.getCouponArticles()
            .x { list -> ArrayList(list) }
            .c(TopicsDetailCacheTransformer(cache, CachePolicy.COUPON_ARTICLES))
            .A { ArrayList() }
    }

    private fun fetchPickupBanner(): t_2<PickupBanner> {
        // load banner
        return apiRepository.getPickupBanner()
            .B(PickupBanner(PickupBanner.Pickup()))
            .c(TopicsDetailCacheTransformer(cache, CachePolicy.COUPON_PICKUP))
    }

    /**
     * Each page is cached under its own key built from the page number, so page 2 never reads page
     * 1's entry.
     */
    private fun couponsPageKey(page: Int): String {
        return CachePolicy.COUPON_COUPONS.key(page.toString())
    }

    private fun fetchCouponsPage(page: Int): t_2<Response<Coupons>> {
        return apiRepository.getCoupons(page)
            .c(CacheTransformer(cache, couponsPageKey(page), CachePolicy.COUPON_COUPONS))
    }

    /**
     * Pages after the first load coupons only. Page 1 combines six sources into one CouponSet,
     * with CouponSet.empty supplied as the fallback.
     */
    fun getCouponSet(page: Int = 1, isUserVisible: Boolean = false): t_2<CouponSet> {
        return if (page > 1) {
            fetchCoupons(page).x { CouponSet(it.body()!!) }
        } else {
            // The set's time stamp is the later of the coupons and commerce coupon stamps, e.g.
            // 100 and 250 give 250. Missing cross-use bodies become empty lists, but the coupons
            // body is asserted non-null.
            t_2.O(
                fetchCoupons(page),
                getCachedBrands(),
                getCachedPickupBanner(),
                getCachedArticles(),
                crossUseListener.getCommerceCoupons(),
                crossUseListener.getOfferPickupCoupons()
            ) { coupons, brands, pickupBanner, articles, commerceCoupons, offerPickupCoupons ->

                CouponSet(
                    coupons.body()!!,
                    markBrandBadges(brands),
                    pickupBanner,
                    articles,
                    max(coupons.timeStamp, commerceCoupons.timeStamp),
                    commerceCoupons = commerceCoupons.body() ?: emptyList(),
                    offerPickupCoupons = offerPickupCoupons.body() ?: emptyList()
                )
            }.A { CouponSet.empty }
        }
    }

    /**
     * The cached page is read first, and the network fetch for that page is passed in as the
     * fallback.
     */
    fun fetchCoupons(page: Int): t_2<Response<Coupons>> {
        return cache.get(couponsPageKey(page))
            .c(CacheFallback(t_2.i { fetchCouponsPage(page) }))
    }

    fun getCachedBrands(): t_2<Brands> {
        return cache.get(CachePolicy.COUPON_BRANDS.key())
            .c(TopicsDetailFetchTransformer(t_2.i { fetchBrands() }))
    }

    fun getCachedArticles(): t_2<List<FollowFeedArticle>> {
        return cache.get(CachePolicy.COUPON_ARTICLES.key())
            .c(TopicsDetailFetchTransformer(t_2.i { getArticlesFromNetwork() }))
    }

    fun getCachedPickupBanner(): t_2<PickupBanner> {
        return cache.get(CachePolicy.COUPON_PICKUP.key())
            .c(TopicsDetailFetchTransformer(t_2.i { fetchPickupBanner() }))
    }

    /**
     * Times here are in seconds. The badge hold is 72 hours, which is 259,200 s.
     */
    fun markBrandBadges(brands: Brands): Brands {
        val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val holdTimeInSeconds = TimeUnit.HOURS.toSeconds(72)
        val initializedPreference = couponPreferenceRepository.isInitialized()

        brands.brandList.forEach {
            // On the first run each brand's arrival time is recorded as already seen, and
            // showBadge is left as received.
            if (!initializedPreference) {
                couponPreferenceRepository.setLastAccessTime(it.id, it.newArrivalTime)
            } else if(holdTimeInSeconds < now - it.newArrivalTime) {
                it.showBadge = false
            } else {
                val lastAccessTime = couponPreferenceRepository.getLastAccessTime(it.id)
                when {
                    // A zero stored time means this brand was never recorded, so a recent arrival
                    // shows the badge.
                    lastAccessTime == 0 -> {
                        it.showBadge = true
                    }
                    else -> {
                        // Shows the badge only when the arrival time differs from the one last
                        // recorded.
                        it.showBadge = it.newArrivalTime != lastAccessTime.toLong()
                    }
                }
            }
        }

        // Set after the loop so that every brand is recorded in the same first pass.
        if (!initializedPreference) {
            couponPreferenceRepository.setInitialized(true)
        }

        return brands
    }
}
