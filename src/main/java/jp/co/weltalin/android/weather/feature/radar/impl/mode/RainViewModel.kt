/*
 * Tracks the rain radar for the map's last point: it fetches point radar data, the radar layer
 * set, an optional address and rainband content, and exposes each as a flow for the UI. Location
 * changes enter through setCenter or updateLocation and start cancellable coroutine jobs that emit
 * into replaying shared flows. The slider offset, the layer set and the point radar are combined
 * into derived flows for times, graph descriptions, announcements and rainband ids. A point radar
 * result can trigger a layer set fetch, and each successful layer set fetch arms a five-minute
 * main-thread timer that sets the loading flow to true.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mode

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.core.common.coordinate.CoordinateFormatter
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.weather.core.common.geocoder.GeocoderRepository
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.core.radar.map.point.MapPointRepository
import jp.co.weltalin.android.weather.core.radar.map.point.PointRadar
import jp.co.weltalin.android.weather.core.radar.map.point.RainType
import jp.co.weltalin.android.weather.feature.radar.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlin.time.Duration.Companion.milliseconds
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.core.radar.map.MapFeatureRepository
import jp.co.weltalin.android.weather.core.radar.map.MapInfoRepository

/**
 * The methods marked override are the parts of the class seen through RainModeDataSource.
 */
class RainViewModel(
    application: Application,
    private val mapInfoRepository: MapInfoRepository,
    private val mapPointRepository: MapPointRepository,
    private val mapFeatureRepository: MapFeatureRepository,
    private val geocoderRepository: GeocoderRepository,
) : AndroidViewModel(application), RainModeDataSource {

    // 位置系
    private val defaultText = application.getString(R.string.radar_rain_unavailable)
    /**
     * Always holds the newest point passed to updateLocation, even when that point causes no new
     * fetch.
     */
    private var lastPoint: Point? = null
    /**
     * Replaced on each point radar fetch, so cancelling it drops the result of the previous
     * request.
     */
    private var pointRadarJob: Job = Job()

    // 住所
    private var fetchEnabled = false
    /**
     * Replaced on each address fetch, and cancelled when address fetching is turned off.
     */
    private var addressJob: Job = Job()
    /**
     * Starts at null, so pointAnnounceFlow yields an empty string until an address arrives.
     */
    private val addressState = MutableStateFlow<GeolocationAddress?>(null)

    // アニメーションスライダーの tick オフセット
    private val offsetEmitter: MutableSharedFlow<Int> = MutableStateFlow(0)
    /**
     * Has no initial value, so every combine that reads this flow stays silent until the first
     * point radar result or failure.
     */
    private val pointRadarEmitter = MutableSharedFlow<PointRadar?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    // レイヤーセット
    private val layerSetEmitter = MutableSharedFlow<LayerSet?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Drops repeated equal layer sets, so the derived flows do not recompute for the same data.
     */
    private val layerSetFlow = layerSetEmitter
        .distinctUntilChanged()

    // UI状態
    private val loadingEmitter: MutableSharedFlow<Boolean> = MutableStateFlow(false)
    /**
     * Becomes true once a null layer set is emitted, either invalid data or a failed fetch. It
     * stays false until the first emission.
     */
    private val emptyState = layerSetFlow
        .map { it == null }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = false,
        )
    /**
     * Holds defaultText only while the fetched layer set is invalid, and an empty string
     * otherwise.
     */
    private val locationText = MutableStateFlow("")
    private val rainbandContentEmitter = MutableSharedFlow<String?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    // 時刻とオフセット
    private val sheetTimeAndOffsetFlow = combine(
        layerSetFlow,
        pointRadarEmitter,
        offsetEmitter,
    ) { layerSet, pointRadar, offset ->
        makeTimeAndOffset(layerSet, pointRadar, offset)
    }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)

    // Announce
    private val graphContentDescriptionFlow = pointRadarEmitter
        .combine(offsetEmitter) { pointRadar, offset ->
            makeGraphContentDescription(pointRadar, offset)
        }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)
    /**
     * The 500 ms debounce means a point radar result and its address, which arrive separately,
     * usually produce one announcement and not two.
     */
    private val pointAnnounceFlow = pointRadarEmitter.combine(addressState) { pointRadar, address ->
        makePointAnnounce(pointRadar, address)
    }
        .debounce(500.milliseconds)
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)

    // Graph
    private val rainStrengthFlow = pointRadarEmitter.combine(offsetEmitter) { pointRadar, offset ->
        pointRadar to offset
    }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)
    /**
     * Only offset changes trigger this flow; the layer set and point radar are read as snapshots
     * at that moment. With replay 0, a new collector gets no earlier value.
     */
    private val offsetTimeFlow = offsetEmitter.map { offset ->
        makeTimeAndOffset(
            getCurrentLayerSet(),
            pointRadarEmitter.replayCache.firstOrNull(),
            offset,
        )
    }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 0)

    // Rainband
    private val rainbandFeatureIdFlow = layerSetFlow
        .combine(offsetEmitter) { layerSet, offset ->
            layerSet?.findEntry(offset)?.rainbandFeatureId
        }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)

    /**
     * The offset is backed by a StateFlow starting at 0, so this normally returns the current
     * slider offset.
     */
    fun getCurrentOffset(): Int = offsetEmitter.replayCache.firstOrNull() ?: 0
    fun getCurrentLayerSet(): LayerSet? = layerSetEmitter.replayCache.firstOrNull()
    fun getAddressFlow(): Flow<GeolocationAddress?> = addressState

    // コンポーネントに流すFlow
    fun getAnnounceFlow(): Flow<String> = pointAnnounceFlow
    fun getLoadingFlow(): Flow<Boolean> = loadingEmitter
    override fun failToLoadFlow(): Flow<Boolean> = emptyState
    /**
     * Consecutive equal results are dropped, for example null after null from two failed fetches.
     */
    fun getPointRadarFlow(): Flow<PointRadar?> = pointRadarEmitter.distinctUntilChanged()
    fun getLayerSetFlow(): Flow<LayerSet?> = layerSetFlow
    fun getOffsetFlow(): Flow<Int> = offsetEmitter
    fun getRainStrengthFlow(): Flow<Pair<PointRadar?, Int>> = rainStrengthFlow
    fun getRainbandFeatureIdFlow(): Flow<String?> = rainbandFeatureIdFlow
    fun getRainbandContentFlow(): Flow<String?> = rainbandContentEmitter.distinctUntilChanged()
    override fun messageFlow(): Flow<String> = locationText
    override fun timeFlow(): Flow<Pair<Long, Int>?> = offsetTimeFlow
    fun getTimeAndOffsetFlow(): Flow<Pair<Long, Int>?> = sheetTimeAndOffsetFlow
    /**
     * Unlike makeTimeAndOffset, this always uses the layer set frame time and never the point
     * radar item time.
     */
    fun getCurrentTime(): Long? {
        val offset = offsetEmitter.replayCache.firstOrNull() ?: return null
        val layerSet = getCurrentLayerSet() ?: return null
        return layerSet.findEntry(offset)?.frameTime
    }
    fun getGraphDescriptionFlow(): Flow<String> = graphContentDescriptionFlow

    /**
     * Turning fetching on loads the address for lastPoint, if any. Turning it off cancels a
     * request in flight and publishes an empty address. Calls that repeat the current setting do
     * nothing.
     */
    fun setFetchEnabled(shouldFetch: Boolean) {
        if (fetchEnabled == shouldFetch) return
        if (shouldFetch) {
            fetchAddressForLastPoint()
        } else {
            addressJob.cancel()
            addressState.tryEmit(GeolocationAddress.empty())
        }
        fetchEnabled = shouldFetch
    }

    /**
     * The point is stored before the comparison, so lastPoint stays current even when a point in
     * the same formatted cell skips the fetch.
     */
    fun updateLocation(point: Point) {
        val prePoint = lastPoint
        lastPoint = point

        if (prePoint != null && isSameGeohash(prePoint, point)) {
            return
        }

        fetchPointRadar(point)
        if (fetchEnabled) fetchLocationAddress(point)
    }

    /**
     * Cancels any pending refresh timer and resets loading to false before fetching, so only one
     * timer is armed at a time.
     */
    fun fetchLayerSet() {
        handler.removeCallbacks(refreshRunnable)
        loadingEmitter.tryEmit(false)

        viewModelScope.launch {
            mapInfoRepository.rain().map { LayerSet.of(it.observation, it.layers) }
                .onSuccess { layerSet ->
                    if (layerSet.isValid) {
                        // Clearing the message here removes defaultText left over from an earlier
                        // invalid result.
                        layerSetEmitter.tryEmit(layerSet)
                        locationText.tryEmit("")
                    } else {
                        layerSetEmitter.tryEmit(null)
                        locationText.tryEmit(defaultText)
                    }
                    loadingEmitter.emit(false)
                    // The timer is armed only on success, so after a failure no automatic refresh
                    // signal is scheduled.
                    handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MILLIS)
                }
                .onFailure { e ->
                    AppLogger.i(e)
                    // On failure the layer set becomes null, which also turns failToLoadFlow true
                    // through emptyState, and loading is set to true.
                    layerSetEmitter.tryEmit(null)
                    locationText.tryEmit("")
                    loadingEmitter.emit(true)
                }
        }
    }

    /**
     * Fetches only when no layer set is cached, including after a failed or invalid fetch left
     * null in the cache.
     */
    fun ensureLayerSet() {
        if (getCurrentLayerSet() == null) fetchLayerSet()
    }

    fun fetchPointRadarForLastPoint() {
        val point = lastPoint ?: return
        fetchPointRadar(point)
    }

    /**
     * A null id clears the rainband content at once, with no request.
     */
    fun fetchRainband(featureId: String?) {
        if (featureId == null) {
            rainbandContentEmitter.tryEmit(null)
            return
        }

        // Requests are not cancelled; a late response is dropped by emitRainbandContentIfCurrent
        // if the slider has moved to another feature id.
        viewModelScope.launch {
            mapFeatureRepository.rainband(featureId)
                .onSuccess { response ->
                    emitRainbandContentIfCurrent(featureId, response)
                }
                .onFailure { e ->
                    AppLogger.i(e)
                    emitRainbandContentIfCurrent(featureId, null)
                }
        }
    }

    /**
     * Only the first center counts; once any point has been set, later centers are ignored in
     * favor of updateLocation.
     */
    override fun setCenter(point: Point) {
        if (lastPoint != null) return
        updateLocation(point)
    }

    /**
     * Returns true when there is no cached layer set, or when the point radar is newer. For
     * example, a point radar updateTime of 1000 against a layer set updateTime of 900 triggers a
     * fetch. If the update times do not show newer data, the latest point item time is compared
     * with the latest layer frame time.
     */
    private fun shouldRefreshLayerSet(pointRadar: PointRadar): Boolean {
        // 未取得（nullや空LayerSet）は取得対象
        val layerSet = layerSetEmitter.replayCache.firstOrNull() ?: return true

        // nullや空LayerSetではない前提でサーバーデータが新しいか判定
        if (pointRadar.updateTime > layerSet.updateTime) return true // 古ければ取得対象

        // ローカル最新
        val pointRadarItem = pointRadar.getItem(pointRadar.latestOffset) ?: return false
        // A missing latest item on either side means the data cannot be compared, and no fetch is
        // made.
        val layerSetLatestItem = layerSet.findEntry(layerSet.latestOffset) ?: return false

        return pointRadarItem.time > layerSetLatestItem.frameTime // ローカルデータより新しければ取得対象
    }

    /**
     * Cancelling the previous job ensures only the address for the newest point reaches
     * addressState.
     */
    private fun fetchLocationAddress(point: Point) {
        addressJob.cancel()
        addressJob = viewModelScope.launch {
            geocoderRepository.requestForMap(
                latitude = point.latitude(),
                longitude = point.longitude(),
            )
                .onSuccess {
                    addressState.emit(it)
                }
                .onFailure { e ->
                    AppLogger.i(e)
                    addressState.emit(null)
                }
        }
    }

    /**
     * Does nothing before any location has been set; the address is then fetched on the next
     * updateLocation.
     */
    private fun fetchAddressForLastPoint() {
        val point = lastPoint ?: return
        fetchLocationAddress(point)
    }

    fun setOffset(offset: Int) {
        offsetEmitter.tryEmit(offset)
    }

    /**
     * An invalid response is published as null, but the raw response is still passed to
     * handlePointRadarUpdate.
     */
    private fun fetchPointRadar(point: Point) {
        pointRadarJob.cancel()
        pointRadarJob = viewModelScope.launch {
            mapPointRepository.pointRadar(
                latitude = point.latitude(),
                longitude = point.longitude(),
            )
                .onSuccess {
                    (if (it.isValid) it else null).let { pointRadar ->
                        pointRadarEmitter.emit(pointRadar)
                    }
                    handlePointRadarUpdate(it)
                }
                .onFailure { e ->
                    AppLogger.i(e)
                    pointRadarEmitter.emit(null)
                }
        }
    }

    private fun handlePointRadarUpdate(pointRadar: PointRadar) {
        if (shouldRefreshLayerSet(pointRadar)) fetchLayerSet()
    }

    /**
     * Compares against the feature id for the current offset and layer set, so content for an
     * outdated id is never published.
     */
    private suspend fun emitRainbandContentIfCurrent(targetFeatureId: String?, content: String?) {
        val currentFeatureId = rainbandFeatureIdFlow.replayCache.firstOrNull()
        if (currentFeatureId != targetFeatureId) return
        rainbandContentEmitter.emit(content)
    }

    // ポイントレーダーがあればその時刻、なければレイヤーセットの時刻を返す
    private fun makeTimeAndOffset(layerSet: LayerSet?, pointRadar: PointRadar?, offset: Int): Pair<Long, Int>? {
        // With no layer set there is no time at all, even when point radar data exists.
        if (layerSet == null) return null
        // When point radar data is present, a missing item at the offset gives null instead of
        // falling back to the layer set frame time.
        if (pointRadar != null && pointRadar != PointRadar.empty()) {
            return pointRadar.getItem(offset)?.let { it.time to offset }
        }
        return layerSet.findEntry(offset)?.let { it.frameTime to offset }
    }

    /**
     * Builds the text as relative time and then rain type, joined with ", ". For example, offset 2
     * picks the future string filled with the formatted item time, followed by the rain label and
     * strength text.
     */
    private fun makeGraphContentDescription(pointRadar: PointRadar?, offset: Int): String {
        if (pointRadar == null) return ""

        val context = getApplication<Application>()
        val rainItem = pointRadar.getItem(offset) ?: return ""
        val rainTypeText = when {
            // This strength text is treated as no rain, whatever the rain type.
            rainItem.strengthText == "－" -> context.getString(R.string.radar_rain_strength_none)
            rainItem.rainType == RainType.RAIN -> {
                "${context.getString(R.string.radar_rain_type_rain)}, ${rainItem.strengthText}"
            }
            // Rain-or-snow and snow share the snow label; any other rain type gives an empty
            // description.
            rainItem.rainType == RainType.RAIN_OR_SNOW ||
                rainItem.rainType == RainType.SNOW -> {
                "${context.getString(R.string.radar_rain_type_snow)}, ${rainItem.strengthText}"
            }
            else -> return ""
        }

        val datePattern = context.getString(R.string.radar_graph_time_format)
        val formattedDate = DateFormat.format(datePattern, rainItem.time).toString()
        // Only the sign of the offset matters: positive is future, negative is past and zero is
        // now.
        val relativeTimeStringId = when {
            offset > 0 -> R.string.radar_graph_time_future
            offset < 0 -> R.string.radar_graph_time_past
            else -> R.string.radar_graph_time_now
        }
        val relativeTime = context.getString(relativeTimeStringId, formattedDate)

        return listOf(relativeTime, rainTypeText).joinToString()
    }

    /**
     * Returns an empty string until both a point radar and an address are present, so nothing
     * partial is announced.
     */
    private fun makePointAnnounce(pointRadar: PointRadar?, address: GeolocationAddress?): String {
        if (pointRadar == null) return ""
        if (address == null) return ""

        return listOf(
            address.displayText,
            pointRadar.announceText,
        ).joinToString()
    }

    /**
     * Two points count as the same when the formatter gives equal strings for them, so small moves
     * inside one formatted cell do not refetch.
     */
    private fun isSameGeohash(a: Point, b: Point): Boolean {
        return CoordinateFormatter.format(
            latitude = a.latitude(),
            longitude = a.longitude(),
        ) == CoordinateFormatter.format(
            latitude = b.latitude(),
            longitude = b.longitude(),
        )
    }

    /**
     * Bound to the main looper, so refreshRunnable always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val refreshRunnable = Runnable { emitLoadingTrue() }

    private fun emitLoadingTrue() {
        loadingEmitter.tryEmit(true)
    }

    /**
     * Removing the callback stops a pending timer from firing after the ViewModel is cleared;
     * viewModelScope coroutines are cancelled by the framework.
     */
    override fun onCleared() {
        handler.removeCallbacks(refreshRunnable)
    }

    companion object {
        /**
         * Five minutes, which is 300,000 ms, measured from each successful layer set fetch.
         */
        private val REFRESH_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5)
    }
}
