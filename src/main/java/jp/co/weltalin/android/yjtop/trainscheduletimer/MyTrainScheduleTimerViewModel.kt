package jp.co.weltalin.android.yjtop.trainscheduletimer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRepository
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
import quickinfo.TransitRegistration
import timerstate.MyTrainScheduleTimerState
import timerstate.TimerItem.StationTimerItem

internal class MyTrainScheduleTimerViewModel(
    private val repository: MyTrainScheduleRepository,
    private val loginService: LoginService,
    val from: String
) : ViewModel() {
    class Factory(
        private val loginService: LoginService,
        private val from: String
    ) : ViewModelProvider.Factory, KoinComponent {

        private val repository: MyTrainScheduleRepository by inject()

        /**
         * Always builds this view model, whatever modelClass is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MyTrainScheduleTimerViewModel(repository, loginService, from) as T
        }
    }

    private val mutableState = MutableStateFlow(
        MyTrainScheduleTimerState(
            stationTimers = emptyList(),
            timerItems = emptyList(),
            dialogState = TrainScheduleTimerDialogState.GONE
        )
    )
    val state: StateFlow<MyTrainScheduleTimerState> = mutableState.asStateFlow()

    /**
     * No replay or buffer: an event emitted while nothing collects is lost.
     */
    private val mutableEvents = MutableSharedFlow<QuickInfoSetting>()
    val events: SharedFlow<QuickInfoSetting> = mutableEvents.asSharedFlow()

    init {
        // The refresh runs before observation starts, and this coroutine stays suspended in
        // collect while the flow is open, so the login listener needs its own launch.
        viewModelScope.launch {
            repository.refresh()

            repository.observeTimerState().collect { data ->
                mutableState.update {
                    it.copy(
                        stationTimers = data.stationTimers,
                        timerItems = data.timerItems
                    )
                }
            }
        }

        // Reload the timers whenever the login service signals a change
        viewModelScope.launch {
            loginService.loginStateChanges().collect {
                repository.refresh()
            }
        }
    }

    /**
     * Appends without checking ids, so adding the same id twice gives duplicate station timers.
     */
    fun addTimeTableInfo(timeTableInfo: StationTimerItem) {
        mutableState.update {
            it.copy(
                stationTimers = it.stationTimers + timeTableInfo,
                timerItems = it.timerItems.map { item ->
                    if (item is StationTimerItem && item.id == timeTableInfo.id) {
                        item.copy(selected = true)
                    } else {
                        item
                    }
                }
            )
        }
    }

    /**
     * Keeps the item in timerItems, unselected, so its id stays in the saved sequence.
     */
    fun clearTimeTableSelection(selectedId: Long) {
        mutableState.update {
            it.copy(
                stationTimers = it.stationTimers.filter { it.id != selectedId },
                timerItems = it.timerItems.map { item ->
                    if (item is StationTimerItem && item.id == selectedId) {
                        item.copy(selected = false)
                    } else {
                        item
                    }
                }
            )
        }
    }

    /**
     * Drops the id from both lists, so it is also left out of the saved sequence.
     */
    fun removeTimeTableInfo(selectedId: Long) {
        mutableState.update {
            it.copy(
                stationTimers = it.stationTimers.filter { it.id != selectedId },
                timerItems = it.timerItems.filter { item -> item.id != selectedId }
            )
        }
    }

    /**
     * Edits so far live only in state; this persists them. The transits are built before launch,
     * so edits made while saving do not change what is registered.
     */
    fun applyEditModeChanges() {
        mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.LOADING) }
        val transits = state.value.stationTimers.map { timer ->
            TransitRegistration.QuickInfoTransit(
                station = timer.station,
                line = timer.line,
                destination = timer.destination,
                platform = timer.platform,
                busStopName = timer.time
            )
        }
        viewModelScope.launch {
            try {
                // The before count comes from the repository, not from local state, so it reflects
                // what was stored before this save.
                val quickInfoSetsBefore = repository.observeTimerState().first().stationTimers.size
                // The order of timerItems is the order the ids are saved in.
                val timerIdSequence = state.value.timerItems.map { it.id }
                repository.saveSelection(timerIdSequence)
                repository.refresh()
                repository.registerTransit(TransitRegistration(true, transits))
                val quickInfoSetsAfter = repository.observeTimerState().first().stationTimers.size
                // Report how many timers were set before and after the edit
                mutableEvents.emit(QuickInfoSetting(quickInfoSetsBefore, quickInfoSetsAfter, from))
                mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.SUCCESS) }
            } catch (error: Exception) {
                mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.ERROR) }
            }
        }
    }

    fun showLoginPromotion() {
        mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.LOGIN_PROMOTION) }
    }

    fun dismissDialog() {
        mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.GONE) }
    }

    fun isLoggedIn(): Boolean = loginService.isLoggedIn()
}
