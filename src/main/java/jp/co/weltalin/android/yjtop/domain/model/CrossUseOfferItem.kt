package jp.co.weltalin.android.yjtop.domain.model

/** An item offered through the cross-use offer API, with the ids its logs carry. */
interface CrossUseOfferItem {
    val scenarioId: Int
    val offerId: Int
    val aggregateId: Int
}
