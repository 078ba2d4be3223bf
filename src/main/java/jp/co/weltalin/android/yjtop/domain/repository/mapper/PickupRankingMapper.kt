/*
 * Maps the pickup ranking, keeping its last update time (empty when missing) and each result's
 * title in order.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PickupRanking
import jp.co.weltalin.android.yjtop.network.api.json.PickupRankingJson

class PickupRankingMapper : Function<PickupRankingJson, PickupRanking> {
    override fun apply(json: PickupRankingJson): PickupRanking = json.pickupBurstRankingJson.let { ranking ->
        PickupRanking(ranking.lastUpdateTime.orEmpty(), ranking.results.map { it.title })
    }
}
