/*
 * Turns the area logs observed from the load use case into view rows sorted by time, and publishes
 * only the rows whose type is in the current filter. Each result flows from loadLogs.observe()
 * through a mapping into AreaLogViewData. The _logs mediator then refilters whenever either the
 * rows or the filter change. The loading flag is derived from the same observed result, and
 * loadLogs and clearLogs launch their work in viewModelScope.
 */
package jp.co.weltalin.android.haas.debug.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.haas.debug.domain.ClearAreaLogUseCase
import jp.co.weltalin.android.haas.debug.domain.DebugAppUseCaseResult
import jp.co.weltalin.android.haas.debug.domain.LoadAreaLogUseCase
import jp.co.weltalin.android.haas.storevisit.predict.area.model.AreaLog

class ConfirmAreaLogViewModel(application: Application) : AndroidViewModel(application) {
    private val loadLogs = LoadAreaLogUseCase()
    private val clearLogs = ClearAreaLogUseCase()
    private val _logs = MediatorLiveData<List<AreaLogViewData>>()
    val logs: MutableLiveData<List<AreaLogViewData>> = _logs
    /**
     * Single observed result that both the row mapping and isLoading are derived from.
     */
    private val _allLogs = loadLogs.observe()
    private val _allLogViewData: LiveData<List<AreaLogViewData>>
    val isLoading: LiveData<Boolean>
    private val filters = MutableLiveData<Set<LogType>>()

    init {
        _allLogViewData = Transformations.map(_allLogs) { result ->
            val allLogs = (result as? DebugAppUseCaseResult.Success)?.data
            // Ordered oldest first before each log is converted.
            allLogs.orEmpty().sortedBy { it.time }.map {
                var type = LogType.Success
                var geoHash: String? = null
                var japanMesh: String? = null
                // Only Success logs carry geoHash and japanMesh; the other kinds leave both null
                // and set their own type.
                when (it) {
                    is AreaLog.Success -> {
                        geoHash = it.geoHash
                        japanMesh = it.japanMesh
                    }
                    is AreaLog.FailedPredict -> type = LogType.FailedPredict
                    is AreaLog.InvalidAccuracy -> type = LogType.InvalidAccuracy
                    else -> error("Unknown log type. ${it}.")
                }
                AreaLogViewData(
                    type = type,
                    geoHash = geoHash,
                    japanMesh = japanMesh,
                    areaLog = it
                )
            }
        }
        // True only while the observed result is Loading.
        isLoading = Transformations.map(_allLogs) { it is DebugAppUseCaseResult.Loading }
        // A change from either source reruns the same filter, which reads both latest values.
        _logs.addSource(_allLogViewData) {
            filterLogs()
        }
        _logs.addSource(filters) {
            filterLogs()
        }
    }

    private fun filterLogs() {
        val allLogs = _allLogViewData.value.orEmpty()
        // An unset or empty filter keeps nothing; e.g. with filter {Success}, rows Success and
        // FailedPredict yield only the Success row.
        val filters = filters.value.orEmpty()

        val filteredLogs = allLogs.filter {
            it.type in filters
        }
        _logs.value = filteredLogs
    }

    fun clearLogs() {
        // Launches the clear, then requests a reload.
        clearLogs(viewModelScope, Unit)
        loadLogs()
    }

    fun loadLogs() {
        loadLogs(viewModelScope, Unit)
    }
    
    fun setFilter(types: Set<LogType>) {
        filters.value = types
    }
}
