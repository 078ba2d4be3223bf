/*
 * Bundles coupons, brands, a pickup banner, articles and offer lists into one serializable
 * snapshot. The wrapped Coupons, Brands and PickupBanner stay private, and their nested values are
 * copied once into flat public properties at construction.
 */
package jp.co.weltalin.android.yjtop.domain.model.coupon

import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle

data class CouponSet(
    private val coupons: Coupons,
    private val brands: Brands = Brands(listOf()),
    private val pickupBanner: PickupBanner = PickupBanner(PickupBanner.Pickup()),
    val articles: List<FollowFeedArticle> = listOf(),
    val timestamp: Long = 0L,
    val commerceCouponList: List<CommerceCoupon> = listOf(),
    val offerPickupList: List<OfferPickup> = listOf()
) : Serializable {

    @Suppress("unused")
    val couponList: List<Coupon> = coupons.couponList

    @Suppress("unused")
    val couponHasNext: Boolean = coupons.hasNext

    /**
     * Exposes the display brand list, not the plain brand list that isValid checks.
     */
    @Suppress("unused")
    val brandList: List<Brands.Brand> = brands.displayBrandList

    @Suppress("unused")
    val campaign: Brands.Campaign? = brands.campaign

    @Suppress("unused")
    val takarabako: Brands.Takarabako? = brands.takarabako

    @Suppress("unused")
    val lypMileage: Brands.LypMileage? = brands.lypMileage

    @Suppress("unused")
    val isShowAllBrands: Boolean = brands.isShowAll

    @Suppress("unused")
    val pickupTitle: String = pickupBanner.pickup.title

    @Suppress("unused")
    val pickupList: List<PickupBanner.Content> = pickupBanner.pickup.contents

    /**
     * True only when the coupon list and the plain brand list both have entries; every other part
     * is ignored.
     */
    @Suppress("unused")
    val isValid = coupons.couponList.isNotEmpty() && brands.brandList.isNotEmpty()

    companion object {
        // No coupons, hasNext false and defaults elsewhere, so isValid is false.
        val empty: CouponSet = CouponSet(Coupons(listOf(), hasNext = false))
    }

}
