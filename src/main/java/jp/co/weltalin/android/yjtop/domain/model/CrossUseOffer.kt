package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * One answer of the cross-use offer API: the offers per position, in the server's order, and
 * whether the LINE app is installed (the offers shown depend on it; it is not sent to the server).
 */
data class CrossUseOffer(val entries: List<Entry>, val hasLineApp: Boolean) : Serializable {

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
