/*
 * Builds the polygon log list for display, filtered by type and sorted by time, and fills in store
 * names as POI info is fetched for chosen rows. Three sources feed the _data mediator: the
 * observed polygon logs, the gid-to-name map and the type filter. Any change in one of them reruns
 * dataObserver, which rebuilds the whole list. Separately, each successful POI result is merged
 * into the name map by an observer that is always attached, so the next rebuild shows that store's
 * name. Loading is true while either the log load or the POI load reports Loading.
 */
package jp.co.weltalin.android.haas.debug.viewmodel

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.haas.debug.domain.ClearPolygonLogUseCase
import jp.co.weltalin.android.haas.debug.domain.DebugAppUseCaseResult
import jp.co.weltalin.android.haas.debug.domain.LoadPoiInfoUseCase
import jp.co.weltalin.android.haas.debug.domain.LoadPolygonLogUseCase
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PolygonLog

class ConfirmPolygonLogViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One display row; Store fills both storeName and accuracy, Moving only accuracy, and the
     * other kinds neither.
     */
    data class LogViewData(
        val type: LogType,
        val storeName: String?,
        val accuracy: Double?,
        internal val polygonLog: PolygonLog
    ) {
        val time: String
            get() = DateFormat.format("yyyy/MM/dd HH:mm", polygonLog.time).toString()
    }
    /**
     * The constant names double as the log type strings that the filter in dataObserver compares
     * against.
     */
    enum class LogType {
        Store, Moving, Myspot, FailedPredict, FailedPredictNoStore, NotFoundPolygon
    }

    /**
     * Store names keyed by gid, gaining one entry per successful POI lookup.
     */
    private val _gidToName = MutableLiveData<Map<String, String>>(emptyMap())

    /**
     * Starts empty, and an empty filter keeps no log, so the list stays empty until changeFilter
     * selects types.
     */
    private val _filteredType = MutableLiveData<Set<LogType>>(emptySet())

    private val _isLoading = MediatorLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    /**
     * Shared by both sources; it reads both current values, so a change in either recomputes the
     * combined flag.
     */
    private val isLoadingObserver = Observer<Any> {
        _isLoading.value = DebugAppUseCaseResult.isLoading(_polygonLog.value) ||
            DebugAppUseCaseResult.isLoading(_poiInfo.value)
    }

    private val _data = MediatorLiveData<List<LogViewData>>()
    val data: LiveData<List<LogViewData>> = _data
    private val dataObserver = Observer<Any> {
        // Stays null when getData yields nothing for the current result, which clears the
        // published list.
        var newData: List<LogViewData>? = null
        val polygonLog = DebugAppUseCaseResult.getData(_polygonLog.value)
        if (polygonLog != null) {
            // Without a filter every log is kept; otherwise only logs whose type is in the filter
            val filteredPolygonLog = polygonLog.filter { log ->
                _filteredType.value?.let { filter ->
                    if (filter.isEmpty()) return@filter false
                    // Matches by name, e.g. a log whose type is "Moving" passes when
                    // LogType.Moving is selected.
                    filter.any { it.name == log.type }
                } ?: true
            }.sortedBy { it.time }
            val data = filteredPolygonLog.map { log ->
                when (log) {
                    is PolygonLog.Store -> {
                        // Null until a POI lookup for this gid has succeeded.
                        val storeName = _gidToName.value?.get(log.gid)
                        LogViewData(LogType.Store, storeName = "$storeName (${log.gid})", accuracy = log.accuracy, polygonLog = log)
                    }
                    is PolygonLog.Moving -> LogViewData(LogType.Moving, storeName = null, accuracy = log.accuracy.toDouble(), polygonLog = log)
                    is PolygonLog.Myspot -> LogViewData(LogType.Myspot, storeName = null, accuracy = null, polygonLog = log)
                    is PolygonLog.FailedPredict -> LogViewData(LogType.FailedPredict, storeName = null, accuracy = null, polygonLog = log)
                    is PolygonLog.FailedPredictNoStore -> LogViewData(LogType.FailedPredictNoStore, storeName = null, accuracy = null, polygonLog = log)
                    is PolygonLog.NotFoundPolygon -> LogViewData(LogType.NotFoundPolygon, storeName = null, accuracy = null, polygonLog = log)
                    else -> error("Unknown log type. $it")
                }
            }
            newData = data
        }
        _data.value = newData
    }


    private val loadPolygonLogUseCase = LoadPolygonLogUseCase()
    private val _polygonLog = loadPolygonLogUseCase.observe()
    private val clearPolygonLogUseCase = ClearPolygonLogUseCase()

    private val loadPoiInfoUseCase = LoadPoiInfoUseCase()
    private val _poiInfo = loadPoiInfoUseCase.observe()
    private val poiInfoObserver = Observer<DebugAppUseCaseResult<LoadPoiInfoUseCase.Result>> {
        if (it is DebugAppUseCaseResult.Success) {
            // Adds or overwrites one gid's name and keeps the others. The map is set at once on
            // the main thread, which then triggers a rebuild.
            val new = (_gidToName.value ?: mapOf()).toMutableMap()
            new[it.data.gid] = it.data.name
            _gidToName.value = new
        }
    }

    /**
     * The init block runs after every property initializer, so the observer lambdas that read
     * _polygonLog and _poiInfo only run once those are set.
     */
    init {
        _isLoading.addSource(_polygonLog, isLoadingObserver)
        _isLoading.addSource(_poiInfo, isLoadingObserver)
        _data.addSource(_polygonLog, dataObserver)
        _data.addSource(_gidToName, dataObserver)
        _data.addSource(_filteredType, dataObserver)

        // Observed directly rather than as a mediator source, so names are merged even when
        // nothing observes data.
        _poiInfo.observeForever(poiInfoObserver)
    }

    fun changeFilter(filter: Set<LogType>) {
        _filteredType.value = filter
    }

    fun clearLogs() {
        clearPolygonLogUseCase(viewModelScope, Unit)
        // Requests a fresh load after launching the clear.
        updateLog()
    }

    fun loadGidToName(position: Int) {
        // position indexes the currently shown, filtered list; List.get throws if it is out of
        // range.
        val polygonLog = _data.value?.get(position)?.polygonLog
        // Only Store rows have a gid; any other row returns without a lookup.
        val gid = (polygonLog as? PolygonLog.Store)?.gid ?: return
        // The result reaches poiInfoObserver, which adds the name and so triggers a rebuild.
        loadPoiInfoUseCase(viewModelScope, LoadPoiInfoUseCase.Params(gid))
    }

    fun updateLog() {
        loadPolygonLogUseCase(viewModelScope, Unit)
    }
}
