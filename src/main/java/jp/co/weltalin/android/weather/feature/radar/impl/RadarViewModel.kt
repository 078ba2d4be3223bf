/*
 * Keeps the state of a radar map screen as replaying shared flows, state flows and conflated
 * channels that the screen feeds with map events (style, camera, center, viewport, accuracy,
 * fullscreen) and reads back as streams or latest values. Repository calls run in viewModelScope
 * and publish their results into those flows: badges, notice and status fall back to empty or
 * default values on failure, and settings and experience flags are written back. Mode requests
 * become ModeTransition pairs. One combine started in init merges the selected mode, the fetched
 * badges and the stored clicked ids into the badge list the screen shows. applyRequest must run
 * before mapStatus() and shouldShowHint() reflect the launch request.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.Style
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.core.common.geolocation.GeolocationRepository
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.badge.RadarBadges
import jp.co.weltalin.android.weather.feature.permission.location.Locations
import jp.co.weltalin.android.weather.feature.radar.PrefetchRequest
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.RadarPoint
import jp.co.weltalin.android.weather.tool.util.extension.zipWithNextFirstPreviousAsNull
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import jp.co.weltalin.android.weather.core.radar.badge.RadarBadgeRepository
import jp.co.weltalin.android.weather.core.radar.notice.RadarNotice
import jp.co.weltalin.android.weather.core.radar.notice.RadarNoticeRepository
import jp.co.weltalin.android.weather.core.radar.settings.BadgeClickedSource
import jp.co.weltalin.android.weather.core.radar.settings.RadarExperienceRepository
import jp.co.weltalin.android.weather.core.radar.settings.RadarExperienceState
import jp.co.weltalin.android.weather.core.radar.settings.RadarSettingsRepository
import jp.co.weltalin.android.weather.core.radar.status.RadarStatus
import jp.co.weltalin.android.weather.core.radar.status.RadarStatusRepository

/**
 * Each repository is received once and kept in a private field; none is replaced after
 * construction.
 */
class RadarViewModel(
    application: Application,
    radarSettingsRepository: RadarSettingsRepository,
    radarNoticeRepository: RadarNoticeRepository,
    radarBadgeRepository: RadarBadgeRepository,
    radarStatusRepository: RadarStatusRepository,
    geolocationRepository: GeolocationRepository,
    radarExperienceRepository: RadarExperienceRepository
) : AndroidViewModel(application) {

    /**
     * Set from the stored MapStatus by applyRequest, and cleared by requestMode only when it
     * switches away from an earlier request, so the very first request leaves it as it is.
     */
    private var hintPending = false

    /**
     * Holds the code of the last address passed to sendAddress, so areaCode() can answer without
     * reading the conflated channel.
     */
    private var lastAddressCode = ""

    private val settingsRepository: RadarSettingsRepository = radarSettingsRepository

    private val noticeRepository: RadarNoticeRepository = radarNoticeRepository

    private val badgeRepository: RadarBadgeRepository = radarBadgeRepository

    private val statusRepository: RadarStatusRepository = radarStatusRepository

    private val geolocationRepository: GeolocationRepository = geolocationRepository

    private val experienceRepository: RadarExperienceRepository = radarExperienceRepository

    /**
     * Only a fallback: currentMode() prefers the last requested mode, so this value, RAIN until
     * setMode runs, is used only before any requestMode call.
     */
    private var radarMode: RadarMode = RadarMode.RAIN

    /**
     * Like every replay-1 DROP_OLDEST flow below, tryEmit never fails or suspends, the newest
     * value replaces the previous one, and replayCache.firstOrNull() gives the latest value or
     * null before the first emit.
     */
    private val styleFlow = MutableSharedFlow<Style>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val modeChangeFlow = MutableSharedFlow<RadarMode>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val modeRequestFlow = MutableSharedFlow<RadarMode>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * distinctUntilChanged drops repeated requests before pairing, so asking for the same mode
     * twice yields no transition; the lambda builds ModeTransition with the second value as next
     * (which must be non-null) and the first as previous. Eager sharing with replay 1 starts
     * pairing at construction and hands the latest transition to late collectors.
     */
    private val modeTransitionFlow: Flow<ModeTransition> =
        modeRequestFlow
            .distinctUntilChanged()
            .zipWithNextFirstPreviousAsNull { mode: RadarMode?, next: RadarMode? -> ModeTransition(checkNotNull(next), mode) }
            .filterNotNull()
            .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    private val cameraOptionsFlow = MutableSharedFlow<CameraOptions>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val viewPortFlow = MutableSharedFlow<ViewPort>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * A conflated channel keeps only the newest unread Zoom, so quick taps before the receiver
     * reads collapse into one step; trySend on it always succeeds.
     */
    private val zoomChannel = Channel<Zoom>(Channel.CONFLATED)

    private val accuracyFlow = MutableSharedFlow<Locations.Accuracy>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Lazy sharing starts the location stream only at the first collector, so currentPoint() stays
     * null until something collects this flow and a point arrives.
     */
    private val locationPointFlow: StateFlow<Point?> = geolocationRepository
        .stream
        .mapLocationPoint()
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * The conflated channels carry one-shot events: each value is taken by a single receiver, and
     * signals sent before it reads merge into one.
     */
    private val goCurrentLocationChannel: Channel<Unit> = Channel(Channel.CONFLATED)

    private val mapResetChannel: Channel<Unit> = Channel(Channel.CONFLATED)

    private val fullscreenFlow = MutableSharedFlow<Boolean>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val cameraStateFlow = MutableSharedFlow<CameraState>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val movingFlow = MutableSharedFlow<Boolean>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val centerFlow = MutableSharedFlow<Point>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val addressChannel = Channel<GeolocationAddress>(Channel.CONFLATED)

    private val noticeFlow = MutableSharedFlow<RadarNotice>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val badgesFlow = MutableSharedFlow<List<Badge>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Starts at true; as a StateFlow it also drops an emit equal to the current value.
     */
    private val enabledFlow = MutableStateFlow(true)

    /**
     * Shared eagerly with replay 1, so the settings stream is collected once for the whole
     * ViewModel and awaitSettings() gets the stored value without starting a new read.
     */
    private val settingsSharedFlow = settingsRepository.getStream()
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * distinctUntilChanged relies on the value equality of BadgeClickedIds, so settings changes
     * that leave every clicked id equal do not rebuild the badges.
     */
    private val badgeClickedIdsFlow: Flow<BadgeClickedIds> = settingsSharedFlow
        .mapSettingsToBadgeClickedIds()
        .distinctUntilChanged()

    private val radarPointsFlow = MutableSharedFlow<List<RadarPoint>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val statusFlow = MutableSharedFlow<RadarStatus>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Cache read by the experienced* guards. It changes only while radarExperienceFlow is
     * collected; until then default() answers those guards.
     */
    private var experienceState = RadarExperienceState.default()

    /**
     * The onEach updates experienceState as a side effect, and it runs only because some collector
     * keeps this lazily shared flow active.
     */
    private val radarExperienceFlow = experienceRepository.getStream()
        .onEach { state -> experienceState = state }
        .shareIn(viewModelScope, SharingStarted.Lazily, 1)

    /**
     * combineTransform emits nothing until accuracy, location point and center have each produced
     * a value; the location StateFlow counts at once because it starts with null.
     * distinctUntilChanged keeps repeated states from reaching the screen.
     */
    private val mapLocationStateFlow: SharedFlow<MapLocationState> = combineTransform(
        accuracyFlow,
        locationPointFlow,
        centerFlow,
        mapLocationTransform()
    )
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.Lazily, 1)

    private val radarBadgesFlow = MutableSharedFlow<RadarBadges>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Replaced by applyRequest; before that call mapStatus() returns MapStatus.initial().
     */
    private var mapStatus = MapStatus.initial()

    /**
     * A mode the badge logic should promote with an appeal badge; null means none, and
     * updateRadarBadge resets it to null once no appeal is needed.
     */
    private val selectedModeFlow = MutableStateFlow<RadarMode?>(null)

    /**
     * combine runs the first update only after radarBadgesFlow has a value (from fetchRadarBadge)
     * and the settings have produced clicked ids; selectedModeFlow counts at once because it
     * starts with null.
     */
    init {
        // Rebuild the badge list whenever the selected mode, the badges or the clicked ids change
        combine(selectedModeFlow, radarBadgesFlow, badgeClickedIdsFlow, ::updateRadarBadge)
            .launchIn(viewModelScope)
    }

    private fun setBadgeClicked(mode: RadarMode, id: String) {
        // The appeal badge is generated locally and is never stored as clicked
        if (id == "APPEAL_BADGE_ID") {
            selectedModeFlow.tryEmit(null)
            return
        }
        // Other ids are persisted through the settings repository off the caller's thread, and a
        // change to the stored ids reaches badgeClickedIdsFlow and rebuilds the list.
        viewModelScope.launch {
            settingsRepository.sendBadgeClicked(mode, id)
        }
    }

    private fun experiencedModeLightning() {
        // The cached flag skips the repository write when this mode is already marked as
        // experienced; the other experienced* functions follow the same guard-then-launch pattern
        // for their own flags.
        if (experienceState.modeLightning) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedModeLightning()
        }
    }

    private fun experiencedModeRain() {
        if (experienceState.modeRain) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedModeRain()
        }
    }

    private fun experiencedModeRainSnow() {
        if (experienceState.modeRainSnow) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedModeRainSnow()
        }
    }

    private fun experiencedModeSnowDepth() {
        if (experienceState.modeSnowDepth) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedModeSnowDepth()
        }
    }

    private fun experiencedModeTyphoon() {
        if (experienceState.modeTyphoon) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedModeTyphoon()
        }
    }

    private fun experiencedModeWind() {
        if (experienceState.modeWind) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedModeWind()
        }
    }

    /**
     * The when covers every RadarMode value with no else branch, so adding a mode stops this from
     * compiling until it has a branch.
     */
    fun experienceMode(mode: RadarMode) {
        when (mode) {
            RadarMode.RAIN -> experiencedModeRain()
            RadarMode.TYPHOON -> experiencedModeTyphoon()
            RadarMode.WIND -> experiencedModeWind()
            RadarMode.LIGHTNING -> experiencedModeLightning()
            RadarMode.RAIN_SNOW -> experiencedModeRainSnow()
            RadarMode.SNOW_DEPTH -> experiencedModeSnowDepth()
        }
    }

    fun experiencedExpandSnowDepth() {
        if (experienceState.expandSnowDepth) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedExpandSnowDepth()
        }
    }

    fun experiencedExpandTyphoon() {
        if (experienceState.expandTyphoon) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedExpandTyphoon()
        }
    }

    fun experiencedExpandWind() {
        if (experienceState.expandWind) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedExpandWind()
        }
    }

    fun sendAddress(address: GeolocationAddress) {
        // The code is stored before sending so areaCode() matches even if the conflated channel
        // later drops this address for a newer one.
        lastAddressCode = address.code
        addressChannel.trySend(address)
    }

    /** City code of the last address sent for the map (the area of the area log); empty before one. */
    fun areaCode(): String = lastAddressCode

    /** Fetches again what the screen shows over every layer: the badges and the notice. */
    fun refresh() {
        fetchRadarBadge()
        fetchRadarNotice()
    }

    /** Centers of the map as it moves. */
    fun centerFlow(): Flow<Point> = centerFlow

    /** The map's center now; null before the map reports one. */
    fun currentCenter(): Point? = centerFlow.replayCache.firstOrNull()

    fun emitCameraOptions(cameraOptions: CameraOptions) {
        cameraOptionsFlow.tryEmit(cameraOptions)
    }

    fun emitCameraState(cameraState: CameraState) {
        cameraStateFlow.tryEmit(cameraState)
    }

    fun setFinishedTelemetry() {
        viewModelScope.launch {
            settingsRepository.updateIsFinishedTelemetry(true)
        }
    }

    fun setFinishedTutorial() {
        viewModelScope.launch {
            settingsRepository.updateIsFinishedTutorial(true)
        }
    }

    fun emitCenter(center: Point) {
        centerFlow.tryEmit(center)
    }

    fun emitMoving(isMoving: Boolean) {
        movingFlow.tryEmit(isMoving)
    }

    fun experiencedPostButton() {
        if (experienceState.postButton) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedPostButton()
        }
    }

    fun emitFullscreen(isFullscreen: Boolean) {
        fullscreenFlow.tryEmit(isFullscreen)
    }

    fun experiencedTimeSeek() {
        if (experienceState.timeSeek) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedTimeSeek()
        }
    }

    fun emitAccuracy(accuracy: Locations.Accuracy) {
        accuracyFlow.tryEmit(accuracy)
    }

    /**
     * Returns the Job so a caller can wait for the badges to be emitted. A failure is logged and
     * empty badges are emitted instead, which still gives the combine in init a value to start
     * from.
     */
    fun fetchRadarBadge(): Job = viewModelScope.launch {
        val result = badgeRepository.badges()
        result.onSuccess {
            radarBadgesFlow.tryEmit(it)
        }.onFailure {
            AppLogger.e(it)
            radarBadgesFlow.tryEmit(RadarBadges.empty())
        }
    }

    fun emitStyle(style: Style) {
        styleFlow.tryEmit(style)
    }

    /**
     * Either path emits exactly one notice per call, the fetched one or RadarNotice.default()
     * after logging, so collectors never wait on a failed fetch.
     */
    fun fetchRadarNotice() {
        viewModelScope.launch {
            val result = noticeRepository.radarNotice()
            if (result.isSuccess) {
                noticeFlow.emit(result.getOrThrow())
            } else {
                AppLogger.e(checkNotNull(result.exceptionOrNull()))
                noticeFlow.emit(RadarNotice.default())
            }
        }
    }

    /**
     * Example: with WIND last requested, requestMode(WIND) returns at once; requestMode(RAIN)
     * clears hintPending and emits RAIN, which modeTransitionFlow pairs as next RAIN, previous
     * WIND. On the first request current is null and the hint flag is kept.
     */
    fun requestMode(nextMode: RadarMode) {
        val current = lastRequestedMode()
        if (current == nextMode) {
            return
        }
        if (current != null) {
            hintPending = false
        }
        modeRequestFlow.tryEmit(nextMode)
    }

    /**
     * A success carrying null and a failure both emit RadarStatus.default(); unlike the badge and
     * notice fetches, a failure here is not logged.
     */
    fun fetchRadarStatus() {
        viewModelScope.launch {
            val result = statusRepository.radarStatus()
            if (result.isSuccess) {
                statusFlow.emit(result.getOrThrow() ?: RadarStatus.default())
            } else {
                statusFlow.emit(RadarStatus.default())
            }
        }
    }

    fun emitEnabled(isEnable: Boolean) {
        enabledFlow.tryEmit(isEnable)
    }

    fun currentRadarPoints(): List<RadarPoint> {
        // Empty rather than null when no points were ever emitted.
        return radarPointsFlow.replayCache.firstOrNull().orEmpty()
    }

    fun emitViewPort(viewPort: ViewPort) {
        viewPortFlow.tryEmit(viewPort)
    }

    /**
     * Repeated equal lists are dropped, so collectors react only when the point list changes.
     */
    fun radarPointsDistinct(): Flow<List<RadarPoint>> {
        return radarPointsFlow.distinctUntilChanged()
    }

    fun shouldShowHint(): Boolean {
        return hintPending
    }

    fun lastCameraOptions(): CameraOptions? {
        return cameraOptionsFlow.replayCache.firstOrNull()
    }

    fun startLocationUpdates() {
        geolocationRepository.start()
    }

    fun stopLocationUpdates() {
        geolocationRepository.stop()
    }

    fun cameraOptionsDistinct(): Flow<CameraOptions> {
        return cameraOptionsFlow.distinctUntilChanged()
    }

    fun lastCameraState(): CameraState? {
        return cameraStateFlow.replayCache.firstOrNull()
    }

    /**
     * The status is stored before emitting its initial mode. The hint flag is read from the stored
     * status, and a later requestMode can clear it.
     */
    fun applyRequest(
        request: PrefetchRequest,
        savedInstanceState: Bundle? = null
    ) {
        val status = MapStatus.from(request, savedInstanceState)
            .also {
                mapStatus = it
            }
        // The initial mode goes into selectedModeFlow, which may bring an appeal badge for it
        // through the combine in init.
        selectedModeFlow.tryEmit(status.initialMode())
        // Read after mapStatus has been assigned above, so the hint flag follows the status just
        // stored.
        hintPending = mapStatus.needsTutorial()
    }

    fun cameraStates(): Flow<CameraState> {
        return cameraStateFlow
    }

    fun currentPoint(): Point? {
        return locationPointFlow.value
    }

    fun points(): Flow<Point> {
        return locationPointFlow.filterNotNull()
    }

    fun requestZoomIn() {
        zoomChannel.trySend(Zoom.IN)
    }

    fun goCurrentLocationEvents(): ReceiveChannel<Unit> {
        return goCurrentLocationChannel
    }

    fun requestZoomOut() {
        zoomChannel.trySend(Zoom.OUT)
    }

    fun movingEvents(): Flow<Boolean> {
        return movingFlow
    }

    fun fullscreenEvents(): Flow<Boolean> {
        return fullscreenFlow
    }

    fun mapStatus(): MapStatus {
        return mapStatus
    }

    fun mapLocationStates(): SharedFlow<MapLocationState> {
        return mapLocationStateFlow
    }

    fun styles(): Flow<Style> {
        return styleFlow
    }

    fun lastRequestedMode(): RadarMode? {
        // The latest request from the replay cache, or null before the first requestMode call.
        return modeRequestFlow.replayCache.firstOrNull()
    }

    fun modeRequests(): Flow<RadarMode> {
        return modeRequestFlow.distinctUntilChanged()
    }

    fun modeTransitions(): Flow<ModeTransition> {
        return modeTransitionFlow
    }

    fun addressEvents(): ReceiveChannel<GeolocationAddress> {
        return addressChannel
    }

    /**
     * Value equality on Badge makes distinctUntilChanged skip rebuilt lists whose badges are all
     * equal to the last ones.
     */
    fun noticeEvents(): Flow<List<Badge>> {
        return badgesFlow.distinctUntilChanged()
    }

    fun experienceStates(): Flow<RadarExperienceState> {
        return radarExperienceFlow.distinctUntilChanged()
    }

    fun noticeFlowEvents(): Flow<RadarNotice> {
        return noticeFlow
    }

    fun settingsFlow(): Flow<BadgeClickedSource> {
        return settingsSharedFlow
    }

    fun statusEvents(): Flow<RadarStatus> {
        return statusFlow
    }

    fun enabledEvents(): Flow<Boolean> {
        return enabledFlow
    }

    fun viewPortFlowEvents(): Flow<ViewPort> {
        return viewPortFlow
    }

    fun viewPortNow(): ViewPort? {
        return viewPortFlow.replayCache.firstOrNull()
    }

    fun zoomEvents(): ReceiveChannel<Zoom> {
        return zoomChannel
    }

    fun modeChanges(): Flow<RadarMode> {
        return modeChangeFlow
    }

    fun mapResetEvents(): ReceiveChannel<Unit> {
        return mapResetChannel
    }

    fun sendGoCurrentLocation() {
        goCurrentLocationChannel.trySend(Unit)
    }

    fun sendMapReset() {
        mapResetChannel.trySend(Unit)
    }

    fun onMapFrameClicked(mode: RadarMode, id: String?) {
        // A frame without an id records nothing.
        id ?: return
        setBadgeClicked(mode, id)
    }

    fun currentMode(): RadarMode {
        return lastRequestedMode() ?: radarMode
    }

    fun requestGoCurrentLocation() {
        viewModelScope.launch {
            // If the foreground request takes over 5000 ms it is cancelled and the result is null,
            // so neither branch runs: no event is sent and nothing is logged.
            withTimeoutOrNull(5000L) {
                geolocationRepository.requestForeground()
            }?.onSuccess {
                sendGoCurrentLocation()
            }?.onFailure {
                AppLogger.e(it)
            }
        }
    }

    fun experiencedAreaWeather() {
        if (experienceState.areaWeather) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedAreaWeather()
        }
    }

    fun experiencedExpandRain() {
        if (experienceState.expandRain) {
            return
        }
        viewModelScope.launch {
            experienceRepository.experiencedExpandRain()
        }
    }

    fun saveZoomLevel(zoomLevel: Double) {
        viewModelScope.launch {
            settingsRepository.updateZoomLevel(zoomLevel)
        }
    }

    fun setMode(mode: RadarMode) {
        // The field is set before emitting, so a collector of modeChanges that calls currentMode()
        // sees the new value when no mode was ever requested.
        radarMode = mode
        modeChangeFlow.tryEmit(mode)
    }

    suspend fun awaitSettings(): BadgeClickedSource {
        // Suspends until the eagerly shared settings flow has produced its first value, then
        // returns the replayed one.
        return settingsSharedFlow.first()
    }

    /** Legend images of the layer on show, for the legend popup (both models' legends for wind). */
    fun getLegendItems(): List<Int> = when (currentMode()) {
        RadarMode.RAIN -> listOf(R.drawable.legend_rain)
        RadarMode.TYPHOON -> listOf(R.drawable.legend_typhoon)
        RadarMode.WIND -> listOf(R.drawable.legend_wind, R.drawable.legend_wind_gsm)
        RadarMode.LIGHTNING -> listOf(R.drawable.legend_lightning)
        RadarMode.RAIN_SNOW -> listOf(R.drawable.legend_rain_snow)
        RadarMode.SNOW_DEPTH -> listOf(R.drawable.legend_snow_depth)
    }

    /**
     * Returns null when the selected mode is already the mode on show, since no appeal is needed
     * for it. Example: selected WIND with current RAIN gives WIND; selected RAIN with current RAIN
     * gives null.
     */
    private fun filterCurrentMode(
        mode: RadarMode?,
        currentMode: RadarMode
    ): RadarMode? {
        return if (mode == currentMode) {
            null
        } else {
            mode
        }
    }

    private fun updateRadarBadge(
        badgeMode: RadarMode?,
        radarBadges: RadarBadges,
        badgeClickedIds: BadgeClickedIds
    ) {
        // The list is built in a coroutine and reads currentMode() when it runs, not when the
        // combine fired.
        viewModelScope.launch {
            val currentMode = currentMode()
            val badges = buildList {
                // Badges whose mode RadarModeMapper maps to null are skipped. A badge of the mode
                // on show is recorded as clicked but still added on this pass unless its id
                // already equals the stored clicked id for its mode, in which case it is left out.
                radarBadges.radarBadges.forEach { badge ->
                    RadarModeMapper.map(badge.mode)?.let { mode ->
                        if (mode == currentMode) {
                            setBadgeClicked(mode, badge.id)
                        }
                        if (badge.id == badgeClickedIds.idFor(mode)) {
                            return@let
                        }
                        add(Badge(mode, badge.id, badge.label, badge.color))
                    }
                }
            }
            // Example: current RAIN, selected WIND, and no WIND badge in the list: the list is
            // emitted with an appeal badge for WIND added and the selection kept. If a WIND badge
            // exists, or the selection is null or equals the current mode, the selection is
            // cleared and the plain list is emitted.
            filterCurrentMode(badgeMode, currentMode)?.let { mode ->
                if (badges.none { mode == it.mode }) {
                    badgesFlow.tryEmit(badges + appealBadge(mode))
                } else {
                    selectedModeFlow.tryEmit(null)
                    badgesFlow.tryEmit(badges)
                }
            } ?: run {
                selectedModeFlow.tryEmit(null)
                badgesFlow.tryEmit(badges)
            }
        }
    }

    /**
     * The appeal badge has an empty label and the ALERT color; its fixed id lets setBadgeClicked
     * tell it apart and clear the selection without storing anything.
     */
    private fun appealBadge(mode: RadarMode): Badge {
        return Badge(mode, "APPEAL_BADGE_ID", "", RadarBadges.BadgeColor.ALERT)
    }

    /**
     * Equality over all four fields lets distinctUntilChanged compare badge lists by content
     * instead of by reference.
     */
    class Badge(
        val mode: RadarMode,
        val id: String,
        val label: String,
        val color: RadarBadges.BadgeColor
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Badge) {
                return false
            }
            return mode == other.mode && id == other.id &&
                label == other.label && color == other.color
        }

        /**
         * Combines the same four fields as equals with the usual multiplier of 31, so equal badges
         * always hash alike.
         */
        override fun hashCode(): Int {
            var result = mode.hashCode()
            result = 31 * result + id.hashCode()
            result = 31 * result + label.hashCode()
            result = 31 * result + color.hashCode()
            return result
        }

        override fun toString(): String {
            return "Badge(mode=$mode, id=$id, label=$label, color=$color)"
        }
    }

    /**
     * Stored ids of the badges already clicked, one per mode other than RAIN; updateRadarBadge
     * hides a badge whose id matches the id for its mode.
     */
    class BadgeClickedIds(
        private val typhoon: String,
        private val wind: String,
        private val lightning: String,
        private val rainSnow: String,
        private val snowDepth: String
    ) {
        /**
         * RAIN has no stored field and always yields the same fixed value.
         */
        fun idFor(mode: RadarMode): String {
            return when (mode) {
                RadarMode.RAIN -> ""
                RadarMode.TYPHOON -> typhoon
                RadarMode.WIND -> wind
                RadarMode.LIGHTNING -> lightning
                RadarMode.RAIN_SNOW -> rainSnow
                RadarMode.SNOW_DEPTH -> snowDepth
            }
        }

        /**
         * Field-wise equality is what allows badgeClickedIdsFlow to drop repeats.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is BadgeClickedIds) {
                return false
            }
            return typhoon == other.typhoon && wind == other.wind &&
                lightning == other.lightning && rainSnow == other.rainSnow &&
                snowDepth == other.snowDepth
        }

        override fun hashCode(): Int {
            var result = typhoon.hashCode()
            result = 31 * result + wind.hashCode()
            result = 31 * result + lightning.hashCode()
            result = 31 * result + rainSnow.hashCode()
            result = 31 * result + snowDepth.hashCode()
            return result
        }

        override fun toString(): String {
            return "BadgeClickedIds(" +
                "typhoon=$typhoon, " +
                "wind=$wind, " +
                "lightning=$lightning, " +
                "rainSnow=$rainSnow, " +
                "snowDepth=$snowDepth" +
                ")"
        }
    }

    /**
     * Values produced by mapLocationTransform from accuracy, location point and map center, and
     * handed to the screen through mapLocationStates().
     */
    enum class MapLocationState {
        MATCH_CENTER_FINE,
        MATCH_CENTER_COARSE,
        PERMITTED_FINE,
        PERMITTED_COARSE,
        NO_PERMISSION
    }

    /**
     * Previous is null when the pairing yields no earlier mode; equality over both fields lets
     * collectors compare transitions by value.
     */
    class ModeTransition(
        val next: RadarMode,
        val previous: RadarMode?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is ModeTransition) {
                return false
            }
            return next == other.next && previous == other.previous
        }

        override fun hashCode(): Int {
            var result = next.hashCode()
            result = 31 * result + (previous?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ModeTransition(next=$next, previous=$previous)"
        }
    }

    /**
     * diff is the signed step each zoom request carries: plus one for IN, minus one for OUT.
     */
    enum class Zoom(val diff: Double) {
        IN(1.0),
        OUT(-1.0);
    }

    companion object
}
