/*
 * Declares the train schedule data layer: remote sources for timers (create, update, list) and for
 * station lookups, device storage of the stations put in quick info, and two repositories.
 * TrainScheduleRepository takes search calls and emits their state on separate flows, and
 * MyTrainScheduleRepository exposes the timer state and changes it through refresh, register,
 * delete and create calls.
 */
package jp.co.weltalin.shared.data.trainscheduletimer

import jp.co.weltalin.shared.data.trainscheduletimer.model.AssistStationState
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerState
import jp.co.weltalin.shared.data.trainscheduletimer.model.TimetableDirectionState
import jp.co.weltalin.shared.datastore.api.model.TransitRegistration
import jp.co.weltalin.shared.network.api.model.transit.AssistResponse
import jp.co.weltalin.shared.network.api.model.transit.DirectionResponse
import jp.co.weltalin.shared.network.api.model.transit.StationResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.DeleteTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.GetResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.UpdateResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

interface MyTrainScheduleRemoteDataSource {
    suspend fun createTimer(body: CreateTimerRequest): CreateResponse

    /**
     * Sends a DeleteTimerRequest body and returns an UpdateResponse.
     */
    suspend fun updateTimer(body: DeleteTimerRequest): UpdateResponse

    suspend fun listTimers(): GetResponse
}

interface TransitRemoteDataSource {
    /**
     * Codes are Strings here, while the timers use an Int fromCode and direction.
     */
    suspend fun getStation(stationCode: String, directionCode: String): StationResponse

    suspend fun getDirections(stationCode: String): DirectionResponse

    suspend fun getAssistCandidates(query: String): AssistResponse
}

/** The stations put in quick info, kept on the device. */
interface TransitRegistrationLocalDataSource {
    fun observeRegistration(): Flow<TransitRegistration>

    suspend fun updateTransitRegistration(value: TransitRegistration)
}

interface TrainScheduleRepository {
    /**
     * Returns Unit, and in this interface TimetableDirectionState is only available from
     * getTimetableDirection().
     */
    suspend fun searchTimetableDirection(stationCode: String)

    fun getTimetableDirection(): Flow<TimetableDirectionState>

    suspend fun getAssistStation(query: String)

    fun getAssistStations(): SharedFlow<AssistStationState>
}

interface MyTrainScheduleRepository {
    fun observeTimerState(): Flow<MyTrainScheduleTimerState>

    suspend fun refresh()

    suspend fun registerTransit(registerTransit: TransitRegistration)

    suspend fun deleteTimers(infoIdList: List<Long>)

    /**
     * fromCode and direction are Ints, as in TransitRegistration.TrainInfo and StationTimerItem.
     */
    suspend fun createTimer(fromCode: Int, direction: Int)
}
