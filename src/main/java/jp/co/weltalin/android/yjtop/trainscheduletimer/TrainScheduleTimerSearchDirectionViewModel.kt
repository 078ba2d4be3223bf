/*
 * Backs a direction-picking screen for one station and lets the user register one direction as a
 * new timer. refresh stores the station, runs a search, then copies one snapshot of directions
 * into state. registerTrainSchedule moves the dialog through LOADING to SUCCESS or ERROR and emits
 * a QuickInfoSetting event on success. Factory builds the model from Koin-injected repositories.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.TrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import jp.co.weltalin.shared.data.trainscheduletimer.model.TimetableDirectionState

class TrainScheduleTimerSearchDirectionViewModel(
    private val trainScheduleRepository: TrainScheduleRepository,
    private val myTrainScheduleRepository: MyTrainScheduleRepository,
    private val from: String
) : ViewModel() {

    /**
     * The screen starts with no directions and a hidden dialog.
     */
    private val mutableState = MutableStateFlow(
        TimetableDirectionState(lineDirections = emptyList(), dialogState = TrainScheduleTimerDialogState.GONE)
    )
    val state: StateFlow<TimetableDirectionState> = mutableState.asStateFlow()

    /**
     * With no replay or buffer, emit waits for active collectors, and an event emitted while
     * nobody collects is dropped.
     */
    private val mutableEvents = MutableSharedFlow<QuickInfoSetting>()
    val events: SharedFlow<QuickInfoSetting> = mutableEvents.asSharedFlow()

    /**
     * Set only by refresh, so it stays empty until the first refresh call.
     */
    var stationCode = ""
        private set

    var stationName = ""
        private set

    fun resetDialogState() {
        mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.GONE) }
    }

    /**
     * Each call launches its own coroutine, so overlapping refreshes may finish in any order and
     * the last to finish wins.
     */
    fun refresh(stationCode: String, stationName: String) {
        this.stationCode = stationCode
        this.stationName = stationName

        viewModelScope.launch {
            // The search is awaited before the directions are read, and first() takes only one
            // emission.
            trainScheduleRepository.searchTimetableDirection(stationCode)

            val directions = trainScheduleRepository.getTimetableDirection()
                .first()

            // Only the direction list is replaced, so an open dialog keeps its state.
            mutableState.update { it.copy(lineDirections = directions.lineDirections) }
        }
    }

    fun registerTrainSchedule(fromCode: String, directionCode: String) {
        // LOADING is set synchronously, before the coroutine starts.
        mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.LOADING) }

        viewModelScope.launch {
            try {
                // The new schedule is appended after the ones already registered
                val current = myTrainScheduleRepository.observeTimerState().first()
                // For example, with two registered items the index is 2 and the event is (2, 3,
                // from).
                val index = current.quickInfoItems.size

                // A non-numeric code makes toInt throw before createTimer runs, which ends in
                // ERROR.
                myTrainScheduleRepository.createTimer(fromCode = fromCode.toInt(), direction = directionCode.toInt())

                mutableEvents.emit(QuickInfoSetting(index, index + 1, from))
                mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.SUCCESS) }

            } catch (e: Exception) {
                // Any Exception lands here, and no event is emitted.
                mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.ERROR) }
            }
        }
    }

    class Factory(
        private val from: String
    ) : ViewModelProvider.Factory, KoinComponent {

        /**
         * Both repositories are resolved lazily from Koin on first use in create.
         */
        private val trainScheduleRepository: TrainScheduleRepository by inject()
        private val myTrainScheduleRepository: MyTrainScheduleRepository by inject()

        /**
         * modelClass is ignored, so the cast holds only when this model type is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TrainScheduleTimerSearchDirectionViewModel(
                trainScheduleRepository = trainScheduleRepository,
                myTrainScheduleRepository = myTrainScheduleRepository,
                from = from
            ) as T
        }
    }
}
