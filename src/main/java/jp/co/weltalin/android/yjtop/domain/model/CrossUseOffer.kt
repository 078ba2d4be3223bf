package jp.co.weltalin.android.yjtop.domain.model

import jp.co.weltalin.android.yjtop.domain.model.coupon.CommerceCoupon
import jp.co.weltalin.android.yjtop.domain.model.coupon.OfferPickup
import jp.co.weltalin.android.yjtop.domain.model.tool.LifetoolXUse
import java.io.Serializable

/**
 * One answer of the cross-use offer API: the offers per position, in the server's order, and
 * whether the LINE app is installed (the offers shown depend on it; it is not sent to the server),
 * with the typed offers `CrossUseService` hands out (null or empty when the answer has none).
 */
data class CrossUseOffer(
    val entries: List<Entry>,
    val hasLineApp: Boolean,
    val toolBalloonInfo: ToolBalloonInfo? = null,
    val lifetoolXUseList: List<LifetoolXUse> = emptyList(),
    val lifetoolCustomizeBalloon: LifetoolCustomizeBalloon? = null,
    val homeBottomTabPromoBalloon: HomeBottomTabPromoBalloon? = null,
    val w2aPromoBalloon: W2APromoBalloon? = null,
    val ppaModalBucketInfo: PpaModalBucketInfo? = null,
    val stb1Coupon: StbCoupon? = null,
    val stb2Coupon: StbCoupon? = null,
    val stb1Xreco: StbXreco? = null,
    val stb2Xreco: StbXreco? = null,
    val personalTopLink1st: PersonalTopLink1st? = null,
    val assistPromotion: AssistPromotion? = null,
    val campaignList: CampaignList? = null,
    val homeNoticeList: List<HomeNotice.Item> = emptyList(),
    val notificationNewInfo: NotificationNewInfo? = null,
    val commerceCouponList: List<CommerceCoupon> = emptyList(),
    val offerPickupCouponList: List<OfferPickup> = emptyList()
) : Serializable {

    /** The offer for one position, with the ids its logs carry. */
    data class Entry(
        val position: String,
        override val scenarioId: Int,
        override val offerId: Int,
        override val aggregateId: Int
    ) : CrossUseOfferItem, Serializable

    /** The offer for [position], or null when the answer has none. */
    fun entry(position: String): Entry? = entries.firstOrNull { it.position == position }
}
