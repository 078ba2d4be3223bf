/*
 * Tracks the snow depth at a selected map point together with a set of snow depth map frames and a
 * selected time offset, and turns them into flows for the UI. Calling updateLocation starts a
 * point snow depth request, and also an address request while fetching is enabled. Results go into
 * replaying flows, and the derived flows combine them with the offset. The replay caches of the
 * layer set and offset flows are also read directly, so synchronous getters see the latest values.
 * When a point result is observed later than the layer set's update time, the layer set is fetched
 * again.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.core.common.coordinate.CoordinateFormatter
import jp.co.weltalin.android.weather.core.common.geocoder.GeocoderRepository
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.core.radar.map.MapInfoRepository
import jp.co.weltalin.android.weather.core.radar.map.point.MapPointRepository
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth
import jp.co.weltalin.android.weather.feature.radar.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * Acts as a RainModeDataSource through setCenter, failToLoadFlow and timeFlow.
 */
class SnowDepthViewModel(
    application: Application,
    private val mapInfoRepository: MapInfoRepository,
    private val mapPointRepository: MapPointRepository,
    private val geocoderRepository: GeocoderRepository,
) : AndroidViewModel(application), RainModeDataSource {

    /**
     * Holds the last point given to updateLocation, even when it matched the previous one; it
     * stays null until the first call, which is what lets setCenter act.
     */
    private var location: Point? = null
    /**
     * Kept so that each new point request cancels the previous one and a slow older response
     * cannot overwrite a newer point.
     */
    private var pointSnowDepthJob: Job? = null
    private var addressJob: Job? = null

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails, and the replay cache always holds the
     * newest layer set or the null left by a failed fetch.
     */
    private val layerSetFlow = MutableSharedFlow<LayerSet?>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Reports false before any fetch has finished and true after a failed one.
     */
    private val noLayerSetFlow: StateFlow<Boolean> = layerSetFlow.map { it == null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Backed by a StateFlow starting at 0, so its replay cache always holds one value and equal
     * offsets are conflated.
     */
    private val offsetFlow: MutableSharedFlow<Int> = MutableStateFlow(0)
    /**
     * Null after a failed point request.
     */
    private val pointSnowDepthFlow = MutableSharedFlow<PointSnowDepth?>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Null before any result and after a failed lookup; it holds GeolocationAddress.empty() after
     * fetching is disabled.
     */
    private val addressFlow = MutableStateFlow<GeolocationAddress?>(null)

    /**
     * Falls back to NoSnowDepth when there is no point or when the point has no entry for the
     * offset.
     */
    private val snowDepthFlow = combine(pointSnowDepthFlow, offsetFlow) { pointSnowDepth, offset ->
        pointSnowDepth?.snowDepthAt(offset)?.value
            ?: PointSnowDepth.SnowDepthValue.NoSnowDepth
    }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, PointSnowDepth.SnowDepthValue.NoSnowDepth)

    /**
     * Recomputed whenever the layer set, the point or the offset changes, and replays the last
     * pair to new collectors.
     */
    private val sheetTimeAndOffsetFlow = combine(observeLayerSet(), pointSnowDepthFlow, offsetFlow) { layerSet, pointSnowDepth, offset ->
        makeTimeAndOffset(layerSet, pointSnowDepth, offset)
    }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)

    /**
     * Recomputed only when the offset changes, reading the layer set and point from their replay
     * caches; with replay 0, late collectors see only later changes.
     */
    private val timeAndOffsetFlow = offsetFlow.map { offset ->
        makeTimeAndOffset(findLatestLayerSet(), pointSnowDepthFlow.replayCache.firstOrNull(), offset)
    }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 0)

    /**
     * The 500 ms debounce merges a point and an address arriving close together into one
     * announcement.
     */
    private val pointAnnounceFlow = combine(pointSnowDepthFlow, addressFlow) { pointSnowDepth, address ->
        makePointAnnounce(pointSnowDepth, address)
    }
        .debounce(500.milliseconds)
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)

    private val graphContentDescriptionFlow = combine(pointSnowDepthFlow, offsetFlow, ::makeGraphContentDescription)
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)

    private fun makeGraphContentDescription(pointSnowDepth: PointSnowDepth?, offset: Int): String {
        if (pointSnowDepth == null) {
            return ""
        }

        val context = getApplication<Application>()
        // An offset without a matching entry yields an empty description, like a missing point.
        val snowDepth = pointSnowDepth.snowDepthAt(offset) ?: return ""
        val amount = when (val value = snowDepth.value) {
            is PointSnowDepth.SnowDepthValue.SnowDepthAmount -> context.getString(R.string.radar_snow_depth_amount, value.centimeters)
            else -> context.getString(R.string.radar_snow_depth_none)
        }
        val snowDepthDescription = context.getString(R.string.radar_snow_depth_description, amount, pointSnowDepth.displayText)
        val timeFormat = context.getString(R.string.radar_snow_depth_time_format)
        // The sign of the offset picks the prefix: for example, 3 selects the future wording, -2
        // the past and 0 the current one.
        val timePrefix = when {
            offset > 0 -> R.string.radar_time_future
            offset < 0 -> R.string.radar_time_past
            else -> R.string.radar_time_now
        }
        val fullTime = DateFormat.format(timeFormat, snowDepth.frameTime).toString()
        val time = context.getString(timePrefix, fullTime)
        // The default separator gives "time, description".
        return listOf(time, snowDepthDescription).joinToString()
    }

    private fun makePointAnnounce(pointSnowDepth: PointSnowDepth?, address: GeolocationAddress?): String {
        if (pointSnowDepth == null) {
            return ""
        }
        // No announcement is made until both the point and its address are known.
        if (address == null) {
            return ""
        }

        return listOf(address.displayText, pointSnowDepth.displayText).joinToString()
    }

    fun setOffset(offset: Int) {
        offsetFlow.tryEmit(offset)
    }

    private var fetchEnabled = false
    fun setFetchEnabled(shouldFetch: Boolean) {
        // Repeated calls with the same value do nothing, so no address request is repeated.
        if (fetchEnabled == shouldFetch) {
            return
        }

        if (shouldFetch) {
            // The location may have changed while fetching was disabled, so the address of the
            // current location is requested.
            refetchLastLocationAddress()
        } else {
            addressJob?.cancel()
            // Clears the shown address by emitting an empty address rather than null.
            addressFlow.tryEmit(GeolocationAddress.empty())
        }

        fetchEnabled = shouldFetch
    }

    fun updateLocation(point: Point) {
        val lastLocation = location
        location = point

        // When the new point matches the last one, no request is made.
        if (lastLocation != null && lastLocation.isSameLocation(point)) {
            return
        }

        // snow depth always fetch
        fetchPointSnowDepth(point)

        if (fetchEnabled) {
            fetchLocationAddress(point)
        }
    }

    // locations are compared by their formatted coordinates
    private fun Point.isSameLocation(other: Point): Boolean {
        // Points that format to the same coordinate text count as the same, so moves smaller than
        // the formatter's precision start no requests.
        return CoordinateFormatter.format(latitude(), longitude()) ==
            CoordinateFormatter.format(other.latitude(), other.longitude())
    }

    override fun setCenter(point: Point) {
        // Only the first center applies; after that, the location changes only through
        // updateLocation.
        if (location != null) {
            // a location is already set
            return
        }
        updateLocation(point)
    }

    private fun findLatestLayerSet(): LayerSet? {
        return layerSetFlow.replayCache.firstOrNull()
    }

    fun observeLayerSet(): Flow<LayerSet?> {
        return layerSetFlow.distinctUntilChanged()
    }

    fun observePointSnowDepth(): Flow<PointSnowDepth?> {
        return pointSnowDepthFlow.distinctUntilChanged()
    }

    private fun isPointOutdated(pointSnowDepth: PointSnowDepth): Boolean {
        // A missing layer set counts as outdated so that it gets fetched; for example,
        // observedTime 1000 against updateTime 900 is outdated.
        val layerSet = layerSetFlow.replayCache.firstOrNull() ?: return true
        return pointSnowDepth.observedTime() > layerSet.updateTime
    }

    fun getCurrentLayerTime(): Long? {
        // Returns null when the layer set is missing or has no entry for the current offset.
        val offset = offsetFlow.replayCache.firstOrNull() ?: return null
        val layerSet = findLatestLayerSet() ?: return null
        val layerItem = layerSet.findEntry(offset) ?: return null
        return layerItem.frameTime
    }

    fun getCurrentOffset(): Int {
        return offsetFlow.replayCache.firstOrNull() ?: 0
    }

    fun getOffsetFlow(): Flow<Int> {
        return offsetFlow
    }

    fun getSnowDepthFlow(): Flow<PointSnowDepth.SnowDepthValue> {
        return snowDepthFlow
    }

    private fun makeTimeAndOffset(
        layerSet: LayerSet?,
        pointSnowDepth: PointSnowDepth?,
        offset: Int,
    ): Pair<Long, Int>? {
        if (layerSet == null) {
            return null
        }

        // Without point data, the layer set supplies the frame time; otherwise the point's own
        // entry for the offset does, and it must exist.
        if (pointSnowDepth == null || pointSnowDepth == PointSnowDepth.empty()) {
            val item = layerSet.findEntry(offset) ?: return null
            return item.frameTime to (offset)
        } else {
            val snowDepth = pointSnowDepth.snowDepthAt(offset) ?: return null
            return snowDepth.frameTime to (offset)
        }
    }

    private fun refreshLayerSetIfOutdated(pointSnowDepth: PointSnowDepth) {
        if (isPointOutdated(pointSnowDepth)) {
            fetchLayerSet()
        }
    }

    fun fetchLayerSet() {
        viewModelScope.launch {
            // Builds the LayerSet from the observation and layers of the snow depth map info.
            mapInfoRepository.snowDepth().map { LayerSet.of(it.observation, it.layers) }
                .onFailure { error ->
                    AppLogger.e(error)
                    // Emitting null, instead of keeping the old set, makes failToLoadFlow report a
                    // failure.
                    layerSetFlow.tryEmit(null)
                }
                .onSuccess { value ->
                    layerSetFlow.tryEmit(value)
                }
        }
    }

    fun fetchLayerSetIfMissing() {
        val lastLayerSet = findLatestLayerSet()
        // Fetches only when there is no layer set yet or the last fetch failed.
        if (lastLayerSet == null) {
            fetchLayerSet()
        }
    }

    private fun refetchLastLocationAddress() {
        val point = location ?: return
        fetchLocationAddress(point)
    }

    private fun fetchLocationAddress(point: Point) {
        // Cancels any pending lookup so the address of an earlier point cannot arrive last.
        addressJob?.cancel()
        addressJob = viewModelScope.launch {
            geocoderRepository.requestForMap(point.latitude(), point.longitude())
                .onFailure { error ->
                    AppLogger.e(error)
                    // On failure, clears the address so the announcement waits.
                    addressFlow.emit(null)
                }
                .onSuccess { value ->
                    addressFlow.emit(value)
                }
        }
    }

    fun refetchPointSnowDepth() {
        val lastLocation = location ?: return
        fetchPointSnowDepth(lastLocation)
    }

    private fun fetchPointSnowDepth(point: Point) {
        pointSnowDepthJob?.cancel()
        pointSnowDepthJob = viewModelScope.launch {
            mapPointRepository.pointSnowDepth(point.latitude(), point.longitude())
                .onFailure { error ->
                    ensureActive()
                    AppLogger.e(error)
                    pointSnowDepthFlow.emit(null)
                }
                .onSuccess { value ->
                    ensureActive()
                    pointSnowDepthFlow.emit(value)

                    // Runs after the emit so the new point is already visible when the layer set
                    // is checked for freshness.
                    refreshLayerSetIfOutdated(value)
                }
        }
    }

    /**
     * Emits true while the last layer set fetch has failed.
     */
    override fun failToLoadFlow(): Flow<Boolean> = noLayerSetFlow

    /**
     * Emits only when the offset changes, unlike the sheet flow.
     */
    override fun timeFlow(): Flow<Pair<Long, Int>?> = timeAndOffsetFlow

    fun getSheetTimeAndOffsetFlow(): Flow<Pair<Long, Int>?> {
        return sheetTimeAndOffsetFlow
    }

    fun getPointAnnounceFlow_(): Flow<String> {
        return pointAnnounceFlow
    }

    fun getGraphContentDescriptionFlow(): Flow<String> {
        return graphContentDescriptionFlow
    }

    /**
     * Exposes the raw address state, including null and the empty address.
     */
    fun getAddressFlow(): Flow<GeolocationAddress?> = addressFlow
}
