package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * A balloon over the home's bottom tab bar (from the cross-use offer or the live trend): its text,
 * image and link, where its tail points, how many times it may be shown, its colour, and the
 * offer's log ids (none for the trend balloon).
 */
data class HomeBottomTabPromoBalloon(
    val id: String,
    val imageUrl: String?,
    val message: String,
    val balloonPosition: Int,
    val url: String?,
    val viewCount: Int,
    val colorType: Int,
    val positionId: String = "",
    override val scenarioId: Int = 0,
    override val offerId: Int = 0,
    override val aggregateId: Int = 0
) : Serializable, CrossUseOfferItem
