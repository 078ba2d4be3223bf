package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.CrossUseOffer
import jp.co.weltalin.android.yjtop.network.api.json.CrossUseOfferJson

/** Maps the cross-use answer; [hasLineApp] comes from the device, not from the server. */
class CrossUseOfferMapper(private val hasLineApp: Boolean) : Function<CrossUseOfferJson, CrossUseOffer> {

    override fun apply(json: CrossUseOfferJson): CrossUseOffer =
        CrossUseOffer(
            json.feed.entry.map { CrossUseOffer.Entry(it.position, it.scenarioId, it.offerId, it.aggregateId) },
            hasLineApp
        )
}
