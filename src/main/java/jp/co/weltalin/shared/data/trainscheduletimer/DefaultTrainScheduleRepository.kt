/*
 * Fetches a station's train directions and the user's timer list at the same time, merges them
 * into a timetable direction state, and relays station-search suggestions.
 * searchTimetableDirection pushes its two results into replaying shared flows, and combine joins
 * them into the state that getTimetableDirection exposes. combine emits nothing until both flows
 * hold a value, so no state appears before the first search. getAssistStation maps suggestions
 * into a non-replaying flow, so only collectors subscribed at emit time receive them. Failed
 * requests become empty responses rather than errors.
 */
package jp.co.weltalin.shared.data.trainscheduletimer

import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import jp.co.weltalin.shared.network.api.model.transitregistration.GetResponse
import jp.co.weltalin.shared.data.trainscheduletimer.model.AssistStationState
import jp.co.weltalin.shared.data.trainscheduletimer.model.AssistStationState.AssistStationItem
import jp.co.weltalin.shared.data.trainscheduletimer.model.TimetableDirectionState
import jp.co.weltalin.shared.data.trainscheduletimer.model.TimetableDirectionState.LineDirections
import jp.co.weltalin.shared.data.trainscheduletimer.model.TimetableDirectionState.LineDirections.Direction
import jp.co.weltalin.shared.network.api.model.transit.AssistResponse
import jp.co.weltalin.shared.network.api.model.transit.DirectionResponse

class DefaultTrainScheduleRepository(
    private val transitRemoteDataSource: TransitRemoteDataSource,
    private val myTrainScheduleDataSource: MyTrainScheduleRemoteDataSource
): TrainScheduleRepository {
    /**
     * With replay = 0 and no buffer, a suggestion emitted while nobody collects is dropped, and
     * late collectors never see earlier results.
     */
    private val assistStationFlow = MutableSharedFlow<AssistStationState>(replay = 0)
    private val assistStationSharedFlow = assistStationFlow.asSharedFlow()
    /**
     * replay = 1 keeps the latest search, so a collector that joins later still gets a state
     * through combine.
     */
    private val stationCodeFlow = MutableSharedFlow<Pair<DirectionResponse, String>>(replay = 1)

    private val myTrainScheduleFlow = MutableSharedFlow<GetResponse>(replay = 1)
    /**
     * Recomputed whenever either flow emits. Because searchTimetableDirection emits the station
     * first, a collector can briefly see the new station's lines paired with the previous
     * schedule.
     */
    private val timetableDirectionFlow: Flow<TimetableDirectionState> = combine(
        stationCodeFlow,
        myTrainScheduleFlow
    ) { stationDirection, mySchedule ->
        val (response, stationCode) = stationDirection
        val timetableDirectionStation = response.timetableDirection
        val groupedData = timetableDirectionStation?.station
        // If the response has no station or no lines, lineDirections is null rather than an empty
        // list.
        val lineDirections = groupedData?.lines?.map { group ->
            val lineName = group.lineName ?: ""
            val directions = group.directions?.map { apiTrain ->
                val trainName = apiTrain.trainName ?: ""
                val direction = apiTrain.direction
                // A direction is marked when the user's schedule already holds it for this station
                val isMyLine = mySchedule.entries?.any {
                    "${it.stationCode}" == stationCode && "${it.direction}" == apiTrain.direction
                } ?: false
                Direction(trainName, direction, isMyLine)
            } ?: emptyList()
            LineDirections(lineName, directions)
        }
        // Every recomputed state resets the dialog to GONE.
        TimetableDirectionState(lineDirections, TrainScheduleTimerDialogState.GONE)
    }

    /**
     * Both requests run in parallel inside coroutineScope. If getDirections throws, an empty
     * DirectionResponse leads to a null lineDirections downstream instead of a failure.
     */
    override suspend fun searchTimetableDirection(stationCode: String) = coroutineScope {
        val timetableDirectionResponseDeferred = async {
            try {
                transitRemoteDataSource.getDirections(stationCode)
            } catch (e: Exception) {
                DirectionResponse()
            }
        }

        val myTrainScheduleDeferred = async {
            try {
                myTrainScheduleDataSource.listTimers()
            } catch (e: Exception) {
                GetResponse(entries = emptyList())
            }
        }

        val timetableDirectionResponse = timetableDirectionResponseDeferred.await()
        val mySchedule = myTrainScheduleDeferred.await()

        // The station pair goes out before the schedule, which is what produces the intermediate
        // combined state described above.
        stationCodeFlow.emit(Pair(timetableDirectionResponse, stationCode))
        myTrainScheduleFlow.emit(mySchedule)
    }

    override fun getTimetableDirection(): Flow<TimetableDirectionState> = timetableDirectionFlow

    override suspend fun getAssistStation(query: String) {
        try {
            val assistStationState = transitRemoteDataSource.getAssistCandidates(query).mapAssistResponse()
            assistStationFlow.emit(assistStationState)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A null stationList marks a failed request, unlike the empty list produced for a
            // response without items.
            val assistStationState = AssistStationState(stationList = null)
            assistStationFlow.emit(assistStationState)
        }
    }

    override fun getAssistStations(): SharedFlow<AssistStationState> = assistStationSharedFlow

    private fun AssistResponse.mapAssistResponse(): AssistStationState {
        val stations = items?.map { station ->
            val stationCode = station.code
            val stationName = station.name ?: ""
            val subText = station.subText ?: ""
            val isAllLineStatusNormal = station.isAllLineStatusNormal
            AssistStationItem(stationCode, stationName, subText, isAllLineStatusNormal)
        }
        return AssistStationState(stationList = stations ?: emptyList())
    }

}
