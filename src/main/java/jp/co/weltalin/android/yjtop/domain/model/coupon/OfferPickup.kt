/*
 * Serializable record of one offer pickup: name, image and link URLs, position id and numeric
 * offer ids.
 */
package jp.co.weltalin.android.yjtop.domain.model.coupon

import java.io.Serializable

data class OfferPickup(
    val name: String,
    val imageUrl: String,
    val url: String,
    val positionId: String,
    val scenarioId: Int,
    val offerId: Int,
    val aggregateId: Int
) : Serializable {
    companion object {
        private const val serialVersionUID = -116L
    }
}
