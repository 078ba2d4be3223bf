package jp.co.weltalin.android.yjtop.application.search

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.PickupRanking

/**
 * The pickup ranking (the words many people search now) from the app's API.
 */
class PickupRankingService(private val registry: DomainRegistry) {

    fun getRanking(): Single<PickupRanking> = registry.apiRepository.getPickupRanking()
}
