package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/** A coupon of the stb1/stb2 coupon positions of the cross-use offer. */
data class StbCoupon(
    val imageUrl: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val url: String,
    val text: String,
    val service: String,
    val isAlone: Boolean,
    val kaleidoId: String,
    val xpfCustomId: String,
    val positionId: String,
    override val scenarioId: Int,
    override val offerId: Int,
    override val aggregateId: Int
) : Serializable, CrossUseOfferItem
