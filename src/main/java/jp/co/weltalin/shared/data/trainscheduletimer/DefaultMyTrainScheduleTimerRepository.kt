/*
 * Keeps a user's train schedule timers in step between a remote timer service and a locally stored
 * transit registration, and turns both into screen state. refresh fetches the timers, removes
 * local registrations that have no matching server entry, publishes Success or Failure into a
 * replayed shared flow and keeps the sync key. observeTimerState combines that flow with the local
 * registration, so it emits nothing until refresh has run once. deleteTimers depends on an earlier
 * successful refresh for its sync key, and createTimer writes to the local registration only after
 * the server accepts the new timer.
 */
package jp.co.weltalin.shared.data.trainscheduletimer

import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateTimerStation
import jp.co.weltalin.shared.network.api.model.transitregistration.DeleteTimerRequest
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerItem.NonStationTimerItem
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerItem.StationTimerItem
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerResponse
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerState
import jp.co.weltalin.shared.datastore.api.model.TransitRegistration

class DefaultMyTrainScheduleTimerRepository(
    private val myTrainScheduleRemoteDataSource: MyTrainScheduleRemoteDataSource,
    private val transitRegistrationLocalDataSource: TransitRegistrationLocalDataSource,
    private val transitRemoteDataSource: TransitRemoteDataSource,
    private val platformLoginRepository: PlatformLoginRepository,
) : MyTrainScheduleRepository {
    /**
     * Set only after a successful refresh. While it is null, deleteTimers returns without sending
     * anything.
     */
    private var syncKey: String? = null
    /**
     * replay = 1 lets each new collector of observeTimerState get the latest refresh result at
     * once. A Failure replaces an earlier Success here.
     */
    private val responseEvents = MutableSharedFlow<MyTrainScheduleTimerResponse>(replay = 1)
    /**
     * combine waits until both sources have a value, then recomputes the whole state whenever
     * either a new response or a registration change arrives.
     */
    override fun observeTimerState(): Flow<MyTrainScheduleTimerState> = combine(
        responseEvents,
        transitRegistrationLocalDataSource.observeRegistration(),
    ) { response, registration ->
        if (!platformLoginRepository.isLoggedIn()) {
            return@combine MyTrainScheduleTimerState(
                quickInfoItems = emptyList(),
                timerItems = emptyList(),
                dialogState = TrainScheduleTimerDialogState.GONE,
            )
        }

        when (response) {
            is MyTrainScheduleTimerResponse.Failure -> {
                // On Failure only local registrations are shown, as quick-info items. Their index
                // is the list position, lineColor is a fixed value and canEdit is always true.
                // timerItems stays empty.
                val items = registration.trainInfos.mapIndexed { index, item ->
                    StationTimerItem(
                        index = index.toLong(),
                        type = "station",
                        name = item.stationName,
                        isTimetableMessageEmpty = false,
                        fromCode = item.fromCode,
                        direction = item.direction,
                        lineName = item.lineName,
                        stationKana = item.stationKana,
                        lineColor = "255255255",
                        canEdit = true,
                    )
                }

                MyTrainScheduleTimerState(
                    quickInfoItems = items,
                    timerItems = emptyList(),
                    dialogState = TrainScheduleTimerDialogState.GONE,
                )
            }

            is MyTrainScheduleTimerResponse.Success -> {
                // A null entries list gives no items. Type "station" maps to StationTimerItem,
                // where canEdit is true only if a local registration has the same fromCode and
                // direction. Any other type maps to NonStationTimerItem.
                val items = response.schedule.entries?.map { entry ->
                    when (entry.type) {
                        "station" -> StationTimerItem(
                            index = entry.id,
                            type = entry.type,
                            name = entry.name,
                            isTimetableMessageEmpty = (entry.messages?.primary?.isEmpty() ?: false).let { isPrimaryEmpty ->
                                if (isPrimaryEmpty) {
                                    // An empty primary message counts as empty. Otherwise the
                                    // result depends on secondary: primary "x" with secondary ""
                                    // gives true, and null messages give false.
                                    true
                                } else {
                                    (entry.messages?.secondary?.isEmpty() ?: false)
                                }
                            },
                            fromCode = entry.fromCode,
                            direction = entry.direction ?: 0,
                            lineName = entry.lineName ?: "",
                            stationKana = entry.stationKana ?: "",
                            lineColor = entry.lineColor ?: "255255255",
                            canEdit = registration.trainInfos.find { it.fromCode == entry.fromCode && it.direction == entry.direction } != null,
                        )
                        else -> NonStationTimerItem(
                            index = entry.id,
                            type = entry.type,
                            name = entry.name,
                            isTimetableMessageEmpty = (entry.messages?.text?.title?.isEmpty() ?: false).let { isTitleEmpty ->
                                if (isTitleEmpty) {
                                    // Same rule with title then body. A title of "" gives true,
                                    // and a missing text block gives false.
                                    true
                                } else {
                                    (entry.messages?.text?.body?.isEmpty() ?: false)
                                }
                            },
                            message = entry.message ?: "",
                            subText = entry.subText ?: "",
                        )
                    }
                } ?: emptyList()

                // Follows the registration order. A registration with no matching station entry is
                // dropped, and when several entries match, the first one is used.
                val quickInfoItems = registration.trainInfos.mapNotNull { item ->
                    items.filterIsInstance<StationTimerItem>().find { it.fromCode == item.fromCode && it.direction == item.direction }
                }

                MyTrainScheduleTimerState(
                    quickInfoItems = quickInfoItems,
                    timerItems = items,
                    dialogState = TrainScheduleTimerDialogState.GONE,
                )
            }
        }
    }.catch {
        // Any exception upstream ends the flow with one empty state. Collectors get no later
        // updates from this flow.
        emit(
            MyTrainScheduleTimerState(
                quickInfoItems = emptyList(),
                timerItems = emptyList(),
                dialogState = TrainScheduleTimerDialogState.GONE,
            ),
        )
    }

    override suspend fun refresh() {
        try {
            // Network or parsing errors thrown here end up as a Failure emission through the catch
            // below.
            val scheduleResponse = myTrainScheduleRemoteDataSource.listTimers()
            // Both "200" and "3410200" count as success. A null status or any other code is turned
            // into a Failure.
            when (scheduleResponse.status?.code) {
                "200", "3410200" -> {}
                else -> throw Exception()
            }
            // first() takes a single snapshot of the registration instead of observing it.
            val registrations = transitRegistrationLocalDataSource.observeRegistration().first()
            // Remove local registrations that no longer have a matching timer on the server
            registrations.trainInfos.forEach { registerItem ->
                if (scheduleResponse.entries?.find { it.fromCode == registerItem.fromCode && it.direction == registerItem.direction } == null) {
                    // This re-reads the registration each time and removes the item by equality.
                    // Its own errors are swallowed, so pruning cannot turn a refresh into a
                    // Failure.
                    deleteQuickInfoTransit(registerItem)
                }
            }
            // Observers see the Success before the sync key is stored, so a deleteTimers call in
            // between would still use the older key.
            responseEvents.emit(MyTrainScheduleTimerResponse.Success(scheduleResponse))
            syncKey = scheduleResponse.syncKey
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled refresh stops instead of publishing a
            // Failure.
            throw e
        } catch (_: Exception) {
            responseEvents.emit(MyTrainScheduleTimerResponse.Failure)
        }
    }

    override suspend fun registerTransit(registerTransit: TransitRegistration) {
        // Replaces the stored registration with the given value as a whole.
        transitRegistrationLocalDataSource.updateTransitRegistration(registerTransit)
    }

    override suspend fun deleteTimers(infoIdList: List<Long>) {
        // Takes a local copy, so a concurrent refresh does not change the key used for this
        // request.
        val syncKey = syncKey ?: return
        try {
            val deleteTimerResponse = myTrainScheduleRemoteDataSource.updateTimer(
                DeleteTimerRequest(
                    infoIdList = infoIdList,
                    syncKey = syncKey,
                ),
            )
            // Only "200" is accepted here, unlike refresh. Any other code, or an exception from
            // the call, reaches the caller as a plain Exception without a cause.
            when (deleteTimerResponse.status?.code) {
                "200" -> {
                    // NOP
                }
                else -> throw Exception()
            }
        } catch (_: Exception) {
            throw Exception()
        }
    }

    override suspend fun createTimer(fromCode: Int, direction: Int) {
        // The station lookup sits outside the try, so its exceptions reach the caller unchanged.
        // No timer is created in that case.
        val stationInfoItem = transitRemoteDataSource.getStation(fromCode.toString(), direction.toString()).info

        try {
            val createTimerResponse = myTrainScheduleRemoteDataSource.createTimer(
                CreateTimerRequest(
                    station = CreateTimerStation(
                        type = "station",
                        fromCode = fromCode,
                        direction = direction,
                        name = stationInfoItem.name,
                        lineName = stationInfoItem.line,
                        stationCode = stationInfoItem.code,
                        stationKana = stationInfoItem.kana,
                    ),
                ),
            )

            // Only "200" counts as success. Any other outcome becomes a plain Exception, and the
            // local registration is then left as it was.
            when (createTimerResponse.status?.code) {
                "200" -> {
                    // NOP
                }
                else -> throw Exception()
            }
        } catch (_: Exception) {
            throw Exception()
        }

        // Runs only after the server has accepted the timer. The new station is appended to the
        // end of the current snapshot.
        val currentTransitRegistration = transitRegistrationLocalDataSource.observeRegistration().first()
        // allowRecommendation is always written as true, replacing whatever value was stored.
        val registerTransit = TransitRegistration(
            allowRecommendation = true,
            trainInfos = currentTransitRegistration.trainInfos + TransitRegistration.TrainInfo(
                fromCode = fromCode,
                direction = direction,
                stationName = stationInfoItem.name,
                lineName = stationInfoItem.line,
                stationKana = stationInfoItem.kana,
            ),
        )
        transitRegistrationLocalDataSource.updateTransitRegistration(registerTransit)
    }

    /**
     * Not part of the repository interface. remove deletes only the first equal entry. If there is
     * none, the unchanged list is still written back, and any failure is silently ignored.
     */
    suspend fun deleteQuickInfoTransit(trainInfo: TransitRegistration.TrainInfo) {
        try {
            val currentTransitRegistration = transitRegistrationLocalDataSource.observeRegistration().first()
            val newTrainInfoList = currentTransitRegistration.trainInfos.toMutableList()
            newTrainInfoList.remove(trainInfo)
            val registerTransit = TransitRegistration(
                allowRecommendation = true,
                trainInfos = newTrainInfoList,
            )
            transitRegistrationLocalDataSource.updateTransitRegistration(registerTransit)
        } catch (_: Exception) {
            // NOP
        }
    }
}
