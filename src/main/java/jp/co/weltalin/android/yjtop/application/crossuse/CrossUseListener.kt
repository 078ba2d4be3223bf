package jp.co.weltalin.android.yjtop.application.crossuse

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.PpaModalBucketInfo
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.coupon.CommerceCoupon
import jp.co.weltalin.android.yjtop.domain.model.coupon.OfferPickup

/**
 * The cross-use offers the home's parts show: the coupon tab's commerce coupons and pickup coupon offers,
 * the home's balloons and the privacy-policy modal's bucket.
 */
interface CrossUseListener {

    fun getCommerceCoupons(): Single<Response<List<CommerceCoupon>>>

    fun getOfferPickupCoupons(): Single<Response<List<OfferPickup>>>

    fun getBottomTabPromoBalloon(): Single<Response<HomeBottomTabPromoBalloon>>

    fun getLifetoolCustomizeBalloon(): Single<Response<LifetoolCustomizeBalloon>>

    fun getToolBalloonInfo(): Single<Response<ToolBalloonInfo>>

    fun getPpaModalBucketInfo(): Single<Response<PpaModalBucketInfo>>
}
