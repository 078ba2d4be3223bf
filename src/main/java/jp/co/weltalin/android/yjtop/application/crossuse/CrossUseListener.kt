package jp.co.weltalin.android.yjtop.application.crossuse

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.coupon.CommerceCoupon
import jp.co.weltalin.android.yjtop.domain.model.coupon.OfferPickup

/** The cross-use offers the coupon tab shows: the commerce coupons and the pickup coupon offers. */
interface CrossUseListener {

    fun getCommerceCoupons(): Single<Response<List<CommerceCoupon>>>

    fun getOfferPickupCoupons(): Single<Response<List<OfferPickup>>>
}
