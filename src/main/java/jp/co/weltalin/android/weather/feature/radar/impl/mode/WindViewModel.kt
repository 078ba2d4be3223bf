/*
 * Holds the wind radar screen's state as replaying flows and fetches data for it through the wind
 * and geocoder repositories. fetchWindInfo loads the shared WindInfo, which feeds the mode
 * message, the load-failure flag and the sheet time. Callers then pass that info to fetchWindMesh
 * or fetchPointWind, whose results are pushed into their own flows. A 404 from either of those
 * fetches triggers a new fetchWindInfo. Map-centre moves go to onPointChanged, which
 * reverse-geocodes the point only while setFetchEnabled(true) is in force.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import jp.co.weltalin.android.weather.tool.log.analysis.AnalyticsLogger
import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.core.common.coordinate.CoordinateFormatter
import jp.co.weltalin.android.weather.core.common.geocoder.GeocoderRepository
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.weather.core.radar.map.wind.PointWind
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.tool.log.analysis.Issue
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import retrofit2.HttpException
import jp.co.weltalin.android.weather.core.radar.map.wind.RadarWindRepository
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.radar.map.wind.WindMesh

class WindViewModel(
    application: Application,
    private val mapWindRepository: RadarWindRepository,
    private val geocoderRepository: GeocoderRepository,
) : AndroidViewModel(application), RainModeDataSource {
    /**
     * Format pattern handed to DateFormat.format when the mode message shows the sheet time.
     */
    private val timeFormat = application.getString(R.string.wind_mode_message_format)

    /**
     * Each flow below replays only its latest value and drops older ones, so tryEmit never
     * suspends or fails, and replayCache.firstOrNull() reads the current value (null before the
     * first emit).
     */
    private val windInfoFlow = MutableSharedFlow<WindInfo?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val windMeshFlow = MutableSharedFlow<WindMesh?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val pointWindFlow = MutableSharedFlow<PointWind?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val windModelFlow = MutableSharedFlow<WindModel>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val failToLoadMapFlow = MutableSharedFlow<Boolean>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * True when the last WindInfo load produced null or a mesh load failed. It starts as false and
     * emits nothing else until both source flows have emitted at least once.
     */
    private val failToLoadMapState = combine(
        windInfoFlow,
        failToLoadMapFlow,
    ) { windInfo, isFailToLoadMap ->
        windInfo == null || isFailToLoadMap
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Shows a formatted time only when the sheet's valid time is at least staleThreshold older
     * than the info's base time. For example, a base time of 12:00 and a valid time of 09:00 give
     * a diff of 3 h, so the time is shown; a valid time of 11:00 gives 1 h, so an empty string is
     * shown.
     */
    private val modeMessageState = combine(
        windInfoFlow,
        windModelFlow,
    ) { windInfo, model ->
        windInfo ?: return@combine ""

        val sheetTimeMillis = windInfo.propertiesOf(model).validTime
        val updateTimeMillis = windInfo.baseTime
        val diffMillis = updateTimeMillis - sheetTimeMillis
        if (diffMillis < staleThreshold) {
            return@combine ""
        }

        DateFormat.format(timeFormat, sheetTimeMillis).toString()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /**
     * The sheet offset used for mesh arguments and currentSheetTimeMillis. It is a StateFlow, so
     * it always has a value, starting at 0.
     */
    private val windOffset = MutableStateFlow(0)
    private val sheetOffset = MutableSharedFlow<Int>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Emits null while no WindInfo is loaded or when timeAt has no time for the offset. Otherwise
     * it emits the (time, offset) pair.
     */
    private val sheetTimeAndOffsetFlow = combine(
        distinctWindInfo(),
        distinctSheetOffset(),
    ) { windInfo, offset ->
        windInfo ?: return@combine null

        windInfo.timeAt(offset)?.let { Pair(it, offset) }
    }

    private var pointWindJob: Job = Job()
    private var windMeshJob: Job = Job()

    /**
     * Reads the WindInfo from the replay cache instead of combining, so it recomputes only when
     * the sheet offset changes, not when new info arrives. Replay is 0, so a late collector waits
     * for the next offset.
     */
    private val sheetTimeAndOffsetShared = sheetOffset.map {
        val windInfo = latestWindInfo() ?: return@map null
        windInfo.timeAt(it)?.let { timeMillis -> timeMillis to it }
    }.distinctUntilChanged().shareIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Emits only after both the sheet offset and a point wind value have been emitted at least
     * once.
     */
    private val windStatusFlow = combine(
        sheetOffset,
        pointWindFlow,
        ::Pair,
    )

    private val pointWindArgumentsFlow = MutableSharedFlow<PointWindArguments>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Drops the centre point from the point arguments and pairs them with the wind offset.
     * filterNotNull skips any offset for which timeAt gives no time.
     */
    private val windMeshArgumentsFlow = combine(
        pointWindArgumentsFlow,
        windOffset,
    ) { (windInfo, model, _), offset ->
        windInfo.timeAt(offset)?.let { time ->
            WindArguments(windInfo, model, time, offset)
        }
    }.filterNotNull()

    /**
     * A StateFlow, so emitting a value equal to the current one does not reach collectors.
     */
    private val centerAddressState = MutableStateFlow(CenterAddress.empty())

    /**
     * currentPoint is updated even while fetching is off, so enabling fetching later can geocode
     * the most recent centre.
     */
    private var fetchEnabled = false
    private var currentPoint: Point? = null
    private var geocodeJob: Job = Job()

    private fun latestWindInfo(): WindInfo? {
        return windInfoFlow.replayCache.firstOrNull()
    }

    private fun latestPointWindArguments(): PointWindArguments? {
        return pointWindArgumentsFlow.replayCache.firstOrNull()
    }

    fun pointWindArgumentsChanges(): Flow<PointWindArguments> {
        return pointWindArgumentsFlow.distinctUntilChanged()
    }

    fun pointWindChanges(): Flow<PointWind?> {
        return pointWindFlow.distinctUntilChanged()
    }

    fun currentWindOffset(): Int {
        return windOffset.replayCache.first()
    }

    fun sheetTimeAndOffsetChanges(): Flow<Pair<Long, Int>?> {
        return sheetTimeAndOffsetFlow.distinctUntilChanged()
    }

    /**
     * Treats a as newer if its base time is later, or if the last entry of its time list is later;
     * an empty list counts as 0. For example, equal base times with last entries of 600 and 500
     * make the first one newer.
     */
    private fun isNewerThan(a: WindInfo, b: WindInfo): Boolean {
        return (a.baseTime > b.baseTime) ||
            ((a.timeList.lastOrNull() ?: 0L) > (b.timeList.lastOrNull() ?: 0L))
    }

    /**
     * Compares the formatted strings rather than the raw doubles, so two points that format to the
     * same text count as the same, and no new geocode is made.
     */
    private fun isSameCoordinate(a: Point, b: Point): Boolean {
        val aCoordinate = CoordinateFormatter.format(a.latitude(), a.longitude())
        val bCoordinate = CoordinateFormatter.format(b.latitude(), b.longitude())
        return aCoordinate == bCoordinate
    }

    private fun refetchLastLocation() {
        currentPoint?.let { fetchLocationAddress(it) }
    }

    /**
     * Cancelling the previous job keeps a slower, older request from overwriting the address for a
     * newer point. On failure the point is still published, with a null address.
     */
    private fun fetchLocationAddress(point: Point) {
        geocodeJob.cancel()
        geocodeJob = viewModelScope.launch {
            val result = geocoderRepository.requestForMap(
                latitude = point.latitude(),
                longitude = point.longitude(),
            )
            result
                .onSuccess {
                    val centerAddress = CenterAddress(
                        address = it,
                        point = point,
                    )
                    centerAddressState.tryEmit(centerAddress)
                }
                .onFailure {
                    AppLogger.e(it)

                    val centerAddress = CenterAddress(
                        address = null,
                        point = point,
                    )
                    centerAddressState.tryEmit(centerAddress)
                }
        }
    }

    fun centerAddress(): Flow<CenterAddress> {
        return centerAddressState
    }

    /**
     * Repeating the current setting does nothing. Disabling cancels any pending geocode and
     * publishes the empty address, so a late result cannot appear while fetching is off.
     */
    fun setFetchEnabled(shouldFetch: Boolean) {
        if (fetchEnabled == shouldFetch) {
            return
        }

        if (shouldFetch) {
            refetchLastLocation()
        } else {
            geocodeJob.cancel()
            centerAddressState.tryEmit(CenterAddress.empty())
        }

        fetchEnabled = shouldFetch
    }

    /**
     * The empty value has a GeolocationAddress.empty() address, unlike a failed lookup, whose
     * address is null; both keep the point nullable.
     */
    data class CenterAddress(
        val address: GeolocationAddress?,
        val point: Point?,
    ) {
        companion object {
            private val EMPTY = CenterAddress(
                address = GeolocationAddress.empty(),
                point = null,
            )

            fun empty(): CenterAddress {
                return EMPTY
            }
        }
    }

    /**
     * Clears the shown mesh and raises the failure flag. A 404 triggers a new info load tagged
     * MESH, so an issue is logged if that load brings nothing newer.
     */
    private fun handleMeshFailure(throwable: Throwable) {
        AppLogger.e(throwable)
        windMeshFlow.tryEmit(null)
        failToLoadMapFlow.tryEmit(true)

        val httpException = throwable as? HttpException
        if (httpException?.code() == 404) {
            fetchWindInfo(RetryFrom.MESH)
        }
    }

    fun fetchWindMesh(
        windInfo: WindInfo,
        windModel: WindModel,
        time: Long,
        onSuccess: (Result<WindMesh>) -> Unit,
    ) {
        // Only the newest mesh request may publish; an earlier one still in flight is cancelled.
        windMeshJob.cancel()
        windMeshJob = viewModelScope.launch {
            val response = mapWindRepository.loadMesh(windInfo, windModel, time)
            response
                .onSuccess {
                    windMeshFlow.tryEmit(it)
                    failToLoadMapFlow.tryEmit(false)
                    onSuccess(Result.success(it))
                }
                .onFailure { handleMeshFailure(it) }
        }
    }

    /**
     * Unlike fetchWindMesh, this neither cancels other loads nor publishes the mesh to
     * windMeshFlow; the result reaches only the callback. A failure still clears the shown mesh
     * and sets the failure flag.
     */
    fun prefetchWindMesh(
        windInfo: WindInfo,
        windModel: WindModel,
        time: Long,
        onSuccess: (WindMesh) -> Unit,
    ) {
        viewModelScope.launch {
            val response = mapWindRepository.loadMesh(windInfo, windModel, time)
            response
                .onSuccess {
                    failToLoadMapFlow.tryEmit(false)
                    onSuccess(it)
                }
                .onFailure { handleMeshFailure(it) }
        }
    }

    fun setWindOffset(offset: Int) {
        windOffset.tryEmit(offset)
    }

    fun distinctWindInfo(): Flow<WindInfo?> {
        return windInfoFlow.distinctUntilChanged()
    }

    private fun distinctSheetOffset(): Flow<Int> {
        return sheetOffset.distinctUntilChanged()
    }

    fun setSheetOffset(offset: Int) {
        sheetOffset.tryEmit(offset)
    }

    /**
     * The model is emitted first, so the mode message and currentWindModel reflect it before the
     * argument flows fire.
     */
    fun updateWindArguments(windInfo: WindInfo, model: WindModel, center: Point) {
        windModelFlow.tryEmit(model)
        pointWindArgumentsFlow.tryEmit(PointWindArguments(windInfo, model, center))
    }

    fun windMeshArgumentsChanges(): Flow<WindArguments> {
        return windMeshArgumentsFlow.distinctUntilChanged()
    }

    fun windMeshChanges(): Flow<WindMesh?> {
        return windMeshFlow.distinctUntilChanged()
    }

    fun currentWindModel(): WindModel? {
        return windModelFlow.replayCache.firstOrNull()
    }

    fun windModelChanges(): Flow<WindModel> {
        return windModelFlow.distinctUntilChanged()
    }

    fun windStatusChanges(): Flow<Pair<Int, PointWind?>> {
        return windStatusFlow.distinctUntilChanged()
    }

    /**
     * Uses the wind offset, not the sheet offset, and returns null when no info is loaded or
     * timeAt has no time for it.
     */
    fun currentSheetTimeMillis(): Long? {
        val windInfo = latestWindInfo() ?: return null
        val offset = currentWindOffset()
        return windInfo.timeAt(offset)
    }

    /**
     * Reads the valid time from the info stored in the last point arguments, which may differ from
     * the latest loaded info.
     */
    fun currentPointWindTimeMillis(): Long? {
        val arguments = latestPointWindArguments() ?: return null
        return arguments.windInfo.propertiesOf(arguments.model).validTime
    }

    /**
     * The point is recorded before either early return, so the next call compares against it even
     * when no fetch was made.
     */
    fun onPointChanged(point: Point) {
        val last = currentPoint
        currentPoint = point
        if (last != null && isSameCoordinate(last, point)) {
            return
        }

        if (!fetchEnabled) {
            return
        }

        fetchLocationAddress(point)
    }

    /**
     * Re-requests with the info stored in the last point arguments. It does nothing until both a
     * WindInfo and arguments exist.
     */
    fun refreshPointWind() {
        if (latestWindInfo() == null) {
            return
        }

        val arguments = latestPointWindArguments() ?: return
        fetchPointWind(
            windInfo = arguments.windInfo,
            windModel = arguments.model,
            point = arguments.center,
        )
    }

    /**
     * Cancels any earlier point request. On failure the point wind becomes null, and a 404
     * triggers a new info load tagged POINT.
     */
    fun fetchPointWind(windInfo: WindInfo, windModel: WindModel, point: Point) {
        pointWindJob.cancel()
        pointWindJob = viewModelScope.launch {
            val response = mapWindRepository.loadPoint(
                windInfo = windInfo,
                model = windModel,
                latitude = point.latitude(),
                longitude = point.longitude(),
            )
            response
                .onSuccess { pointWindFlow.tryEmit(it) }
                .onFailure { throwable ->
                    AppLogger.e(throwable)
                    pointWindFlow.tryEmit(null)
                    val httpException = throwable as? HttpException
                    if (httpException?.code() == 404) {
                        fetchWindInfo(RetryFrom.POINT)
                    }
                }
        }
    }

    /**
     * from is set only by the 404 retries from the mesh and point fetches; plain loads pass null
     * and log nothing.
     */
    fun fetchWindInfo(from: RetryFrom? = null) {
        viewModelScope.launch {
            val response = mapWindRepository.loadInfo()
            response
                .onSuccess { successResponse ->
                    val current = latestWindInfo()
                    // nullは未取得なのでチェック不要
                    if (current == null || isNewerThan(successResponse, current)) {
                        // Newer info resets the dependent state. The mesh is cleared, the failure
                        // flag is lowered and the point wind becomes PointWind.empty() rather than
                        // null.
                        windInfoFlow.tryEmit(successResponse)
                        windMeshFlow.tryEmit(null)
                        failToLoadMapFlow.tryEmit(false)
                        pointWindFlow.tryEmit(PointWind.empty())
                    } else if (from != null) {
                        val issue = when (from) {
                            RetryFrom.MESH -> Issue.NOT_MODIFIED_FROM_MESH
                            RetryFrom.POINT -> Issue.NOT_MODIFIED_FROM_POINT
                        }
                        AnalyticsLogger.logIssue(issue)
                    }
                }
                .onFailure { throwable ->
                    AppLogger.e(throwable)
                    // Emitting null info makes failToLoadMapState true, even though the flag is
                    // set to false here.
                    windInfoFlow.tryEmit(null)
                    windMeshFlow.tryEmit(null)
                    failToLoadMapFlow.tryEmit(false)
                    pointWindFlow.tryEmit(null)
                }
        }
    }

    /**
     * Loads only when nothing is cached yet. A load that failed leaves null in the cache, so
     * calling this again retries it.
     */
    fun ensureWindInfo() {
        if (latestWindInfo() == null) {
            fetchWindInfo()
        }
    }

    override fun messageFlow(): Flow<String> {
        return modeMessageState
    }

    override fun timeFlow(): Flow<Pair<Long, Int>?> {
        return sheetTimeAndOffsetShared
    }

    override fun failToLoadFlow(): Flow<Boolean> {
        return failToLoadMapState
    }

    enum class RetryFrom {
        MESH,
        POINT,
    }

    /**
     * The model is compared by reference (===), so distinctUntilChanged passes a different model
     * instance through even if it compares equal.
     */
    data class PointWindArguments(
        val windInfo: WindInfo,
        val model: WindModel,
        val center: Point,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PointWindArguments) return false

            if (windInfo != other.windInfo) return false
            if (model !== other.model) return false
            if (center != other.center) return false

            return true
        }

        override fun hashCode(): Int {
            var result = windInfo.hashCode()
            result = 31 * result + model.hashCode()
            result = 31 * result + center.hashCode()
            return result
        }

        override fun toString(): String {
            return "PointWindArguments(windInfo=$windInfo, model=$model, center=$center)"
        }
    }

    /**
     * Like PointWindArguments, this compares the model by reference, and it also compares the time
     * and offset by value.
     */
    data class WindArguments(
        val windInfo: WindInfo,
        val model: WindModel,
        val time: Long,
        val offset: Int,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WindArguments) return false

            if (windInfo != other.windInfo) return false
            if (model !== other.model) return false
            if (time != other.time) return false
            if (offset != other.offset) return false

            return true
        }

        override fun hashCode(): Int {
            var result = windInfo.hashCode()
            result = 31 * result + model.hashCode()
            result = 31 * result + time.hashCode()
            result = 31 * result + offset.hashCode()
            return result
        }

        override fun toString(): String {
            return "WindMeshArguments(windInfo=$windInfo, model=$model, time=$time, offset=$offset)"
        }
    }

    companion object {
        /**
         * Two hours, which is 7,200,000 ms, used by the mode message.
         */
        private val staleThreshold = TimeUnit.HOURS.toMillis(2)
    }
}
