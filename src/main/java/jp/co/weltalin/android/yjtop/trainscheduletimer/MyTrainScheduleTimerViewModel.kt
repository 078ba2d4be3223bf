/*
 * Keeps an editable copy of a station timer list and its quick-info selection, loaded from a
 * repository and refreshed again whenever the login state changes. Each repository emission
 * replaces both lists in the view model's own state. The add, clear and remove methods change only
 * that local copy. applyEditModeChanges then compares the copy with the repository's current state
 * to delete dropped timers and register the selected items. During that write the dialog state
 * goes to LOADING, then SUCCESS or ERROR, and on success a one-off event reports the quick-info
 * counts before and after.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerItem.StationTimerItem
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerState
import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState
import jp.co.weltalin.shared.datastore.api.model.TransitRegistration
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

internal class MyTrainScheduleTimerViewModel(
    private val repository: MyTrainScheduleRepository,
    private val loginService: LoginService,
    val from: String
) : ViewModel() {
    /**
     * The repository comes from Koin, while the login service and from come from the caller.
     */
    class Factory(
        private val loginService: LoginService,
        private val from: String
    ) : ViewModelProvider.Factory, KoinComponent {

        private val repository: MyTrainScheduleRepository by inject()

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MyTrainScheduleTimerViewModel(repository, loginService, from) as T
        }
    }

    /**
     * Starts with empty lists and no dialog shown.
     */
    private val mutableState = MutableStateFlow(
        MyTrainScheduleTimerState(
            quickInfoItems = emptyList(),
            timerItems = emptyList(),
            dialogState = TrainScheduleTimerDialogState.GONE
        )
    )
    val state: StateFlow<MyTrainScheduleTimerState> = mutableState.asStateFlow()

    private val mutableEvents = MutableSharedFlow<QuickInfoSetting>()
    val events: SharedFlow<QuickInfoSetting> = mutableEvents.asSharedFlow()

    init {
        viewModelScope.launch {
            // Runs before collection starts, so the first collected state is read only after this
            // refresh returns.
            repository.refresh()

            repository.observeTimerState().collect { data ->
                mutableState.update {
                    it.copy(
                        quickInfoItems = data.quickInfoItems,
                        timerItems = data.timerItems
                    )
                }
            }
        }

        // Reload the timers whenever the login service signals a change
        viewModelScope.launch {
            loginService.observeLoginStateChanges().collect {
                repository.refresh()
            }
        }
    }

    /**
     * Appends without checking for an existing entry, so adding the same index twice leaves two
     * quick-info entries.
     */
    fun addTimeTableInfo(timeTableInfo: StationTimerItem) {
        mutableState.update {
            it.copy(
                quickInfoItems = it.quickInfoItems + timeTableInfo,
                timerItems = it.timerItems.map { item ->
                    if (item is StationTimerItem && item.index == timeTableInfo.index) {
                        item.copy(canEdit = true)
                    } else {
                        item
                    }
                }
            )
        }
    }

    /**
     * Keeps the item in timerItems, unselected, so it is not deleted when the changes are applied.
     */
    fun clearTimeTableSelection(selectedId: Long) {
        mutableState.update {
            it.copy(
                quickInfoItems = it.quickInfoItems.filter { it.index != selectedId },
                timerItems = it.timerItems.map { item ->
                    if (item is StationTimerItem && item.index == selectedId) {
                        item.copy(canEdit = false)
                    } else {
                        item
                    }
                }
            )
        }
    }

    /**
     * Drops the id from both lists, so the timer is deleted when the changes are applied.
     */
    fun removeTimeTableInfo(selectedId: Long) {
        mutableState.update {
            it.copy(
                quickInfoItems = it.quickInfoItems.filter { it.index != selectedId },
                timerItems = it.timerItems.filter { item -> item.index != selectedId }
            )
        }
    }

    /**
     * LOADING is set at once, before the coroutine starts.
     */
    fun applyEditModeChanges() {
        mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.LOADING) }
        // The transits are built from quickInfoItems as they are at call time, so edits made after
        // this call are not registered.
        val transits = state.value.quickInfoItems.map { timer ->
            TransitRegistration.TrainInfo(
                fromCode = timer.fromCode,
                direction = timer.direction,
                stationName = timer.name,
                lineName = timer.lineName,
                stationKana = timer.stationKana
            )
        }
        viewModelScope.launch {
            try {
                // Baseline from the repository, for example timers 1, 2 and 3 there and 1 and 3
                // locally.
                val stateBefore = repository.observeTimerState().first()
                val quickInfoSetsBefore = stateBefore.quickInfoItems.size
                // The timers removed in edit mode are deleted on the server.
                val timerIdSequence = state.value.timerItems.map { it.index }
                // With the example above this gives [2]; ids present only locally are ignored.
                val removedIds = stateBefore.timerItems.map { it.index } - timerIdSequence.toSet()
                if (removedIds.isNotEmpty()) repository.deleteTimers(removedIds)
                repository.refresh()
                repository.registerTransit(TransitRegistration(true, transits))
                // Read after registration, so the event's second count reflects whatever the
                // repository emits next.
                val quickInfoSetsAfter = repository.observeTimerState().first().quickInfoItems.size
                // Report how many timers were set before and after the edit
                mutableEvents.emit(QuickInfoSetting(quickInfoSetsBefore, quickInfoSetsAfter, from))
                mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.SUCCESS) }
            } catch (error: Exception) {
                mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.ERROR) }
            }
        }
    }

    fun showLoginPromotion() {
        // Only changes the dialog state; the login flow itself is not started here.
        mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.LOGIN_PROMOTION) }
    }

    fun dismissDialog() {
        // Also used to close the SUCCESS and ERROR dialogs, since nothing else resets them.
        mutableState.update { it.copy(dialogState = TrainScheduleTimerDialogState.GONE) }
    }

    /**
     * Reads the login service's flag on every call rather than caching it.
     */
    fun isLoggedIn(): Boolean = loginService.isLoggedIn
}
