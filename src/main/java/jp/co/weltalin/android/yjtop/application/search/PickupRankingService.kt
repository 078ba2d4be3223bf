package jp.co.weltalin.android.yjtop.application.search

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.PickupRanking
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PickupRankingMapper

/**
 * The pickup ranking (the words many people search now) from the app's API.
 */
class PickupRankingService(
    @Suppress("UNUSED_PARAMETER") registry: DomainRegistry,
    private val remoteApi: RemoteApi = RemoteApi.Factory().create()
) {

    fun getRanking(): Single<PickupRanking> = remoteApi.getPickupRanking().map(PickupRankingMapper())
}
