/*
 * Fetches station, direction and assist-candidate responses from HomeNoticeApi. Each method passes
 * its arguments unchanged to one API call and runs it on the injected dispatcher. There is no
 * caching and no error handling, so any exception the API throws reaches the caller.
 */
package jp.co.weltalin.shared.data.trainscheduletimer

import jp.co.weltalin.shared.network.api.HomeNoticeApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import jp.co.weltalin.shared.network.api.model.transit.AssistResponse
import jp.co.weltalin.shared.network.api.model.transit.DirectionResponse
import jp.co.weltalin.shared.network.api.model.transit.StationResponse

class DefaultTransitRemoteDataSource(
    ioDispatcher: CoroutineDispatcher,
    api: HomeNoticeApi
) : TransitRemoteDataSource {
    private val dispatcher = ioDispatcher
    private val networkApi = api

    override suspend fun getStation(stationCode: String, directionCode: String): StationResponse =
        withContext(dispatcher) {
            networkApi.getTransitStation(stationCode, directionCode)
        }

    override suspend fun getDirections(stationCode: String): DirectionResponse =
        withContext(dispatcher) {
            networkApi.getTransitDirection(stationCode)
        }

    /**
     * The query goes to the API as given, with no trimming or empty check.
     */
    override suspend fun getAssistCandidates(query: String): AssistResponse =
        withContext(dispatcher) {
            networkApi.getTransitAssist(query)
        }
}
