/*
 * Carries one promotion's display fields plus the scenario, offer and aggregate IDs that
 * CrossUseOfferItem requires.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class AssistPromotion(
    override val scenarioId: Int,
    override val offerId: Int,
    override val aggregateId: Int,
    val id: String,
    val title: String,
    val text: String,
    val imageUrl: String,
    val url: String?,
    val hasBalloonTail: Boolean,
    val viewCounts: Int,
) : Serializable, CrossUseOfferItem {
    companion object {
        /**
         * A fixed serialVersionUID stops Java serialization from deriving one from the class
         * shape.
         */
        @Suppress("ConstPropertyName")
        private const val serialVersionUID: Long = -113
    }
}
