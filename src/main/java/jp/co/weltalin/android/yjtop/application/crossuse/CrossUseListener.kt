package jp.co.weltalin.android.yjtop.application.crossuse

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.CampaignList
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.PersonalTopLink1st
import jp.co.weltalin.android.yjtop.domain.model.PpaModalBucketInfo
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.coupon.CommerceCoupon
import jp.co.weltalin.android.yjtop.domain.model.coupon.OfferPickup
import jp.co.weltalin.android.yjtop.domain.model.tool.LifetoolXUse

/**
 * The cross-use offers the home's parts show: the coupon tab's commerce coupons and pickup coupon offers,
 * the tool strip's notices and tools, the home's balloons and the privacy-policy modal's bucket.
 */
interface CrossUseListener {

    fun getCommerceCoupons(): Single<Response<List<CommerceCoupon>>>

    fun getOfferPickupCoupons(): Single<Response<List<OfferPickup>>>

    /** The cross-use notices of the home's notice row. */
    fun getHomeNoticeItems(): Single<Response<List<HomeNotice.Item>>>

    /** The tools the cross-use offer puts at the head of the home's tool strip. */
    fun getLifetoolXUses(): Single<Response<List<LifetoolXUse>>>

    fun getBottomTabPromoBalloon(): Single<Response<HomeBottomTabPromoBalloon>>

    fun getLifetoolCustomizeBalloon(): Single<Response<LifetoolCustomizeBalloon>>

    fun getToolBalloonInfo(): Single<Response<ToolBalloonInfo>>

    fun getPpaModalBucketInfo(): Single<Response<PpaModalBucketInfo>>

    /** The personal top link under the home's header. */
    fun getPersonalTopLink1st(): Single<Response<PersonalTopLink1st>>

    /** The all tab's campaigns and its two cross-use slots (recommendation and coupon each). */
    fun campaigns(): Single<Response<CampaignList>>

    fun stbXreco(): Single<Response<StbXreco>>

    fun stbCoupon(): Single<Response<StbCoupon>>

    fun secondStbXreco(): Single<Response<StbXreco>>

    fun secondStbCoupon(): Single<Response<StbCoupon>>
}
