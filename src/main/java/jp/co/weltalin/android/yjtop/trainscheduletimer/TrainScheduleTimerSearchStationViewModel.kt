/*
 * Keeps the station list for the search screen. On creation it collects the repository's
 * getAssistStations flow into a read-only StateFlow. refreshStationResult stores the search word
 * and asks the repository for that word; stations only changes when the collected flow emits.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.shared.data.trainscheduletimer.TrainScheduleRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import jp.co.weltalin.shared.data.trainscheduletimer.model.AssistStationState

class TrainScheduleTimerSearchStationViewModel(
    private val repository: TrainScheduleRepository
) : ViewModel() {

    /**
     * Takes the repository from Koin; create ignores modelClass and always builds this ViewModel,
     * hence the unchecked cast.
     */
    class Factory : ViewModelProvider.Factory, KoinComponent {

        private val repository: TrainScheduleRepository by inject()

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            TrainScheduleTimerSearchStationViewModel(repository) as T
    }

    /**
     * Starts with an empty list so collectors have a value before the repository's first emission.
     */
    private val mutableStations =
        MutableStateFlow(AssistStationState(stationList = emptyList()))
    val stations: StateFlow<AssistStationState> = mutableStations.asStateFlow()

    /**
     * Only refreshStationResult writes this.
     */
    var searchWord: String = ""
        private set

    init {
        // The collection runs in viewModelScope and is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            repository
                .getAssistStations()
                .collect { stations ->
                    mutableStations.update { it.copy(stationList = stations.stationList) }
                }
        }
    }

    fun refreshStationResult(searchWord: String) {
        this.searchWord = searchWord
        // The call's result is not read here.
        viewModelScope.launch {
            repository.getAssistStation(searchWord)
        }
    }
}
