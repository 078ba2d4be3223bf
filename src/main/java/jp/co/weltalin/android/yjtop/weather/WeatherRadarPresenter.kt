/*
 * Drives the weather radar screen, switching the map between rain, rain-snow, lightning, typhoon
 * course, typhoon web view and wind modes. Each mode is loaded by an Rx chain that usually loads
 * the map style first and then fetches its layer data. The result is stored in a nullable
 * layer-set field, and an apply…Mode method sets currentMode and hands the data to that mode's
 * layer controller. currentMode is the shared state that nearly every callback branches on: slider
 * limits, logging, location follow and error text. Camera-idle events trigger rain-stop and
 * address lookups; only the newest of each is kept, and all subscriptions live in
 * compositeDisposable until onStop clears it.
 */
package jp.co.weltalin.android.yjtop.weather

import analysis.AnalysisLogger
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mapbox.geojson.Point
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.toCameraOptions
import debug.RadarTestFlags
import device.DeviceStateChecker
import disposable.DisposableBag
import disposable.DisposableHandle
import egl.EglSupport
import io.reactivex.disposables.Disposables
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.weather.WeatherService
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.MapLayerSet
import jp.co.weltalin.android.yjtop.domain.model.WeatherRadarNotice
import jp.co.weltalin.android.yjtop.domain.model.weather.RainFallStop
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindModel
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository
import jp.co.weltalin.android.yjtop.servicelogger.screen.weather.WeatherRadarScreen
import jp.co.weltalin.android.yjtop.weather.view.controller.LocationController
import jp.co.weltalin.android.yjtop.weather.view.controller.WeatherController
import layer.LightningLayerController
import layer.RainLayerController
import layer.RainSnowLayerController
import layer.TyphoonLayerController
import layer.WindLayerController
import logging.Logger
import region.RegionCodeService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.AppSchedulers

/**
 * The last two constructor parameters have defaults, so callers can inject a bag or location
 * controller. The default LocationController is built from the same view, context and repository
 * passed to this presenter.
 */
class WeatherRadarPresenter(
    private val context: Context,
    private val view: WeatherRadarContract.View,
    private val domainRegistry: DomainRegistry,
    private val serviceLogger: AnalysisLogger<WeatherRadarScreen>,
    private val locationService: LocationService,
    private val weatherService: WeatherService,
    private val regionCodeService: RegionCodeService,
    private val locationRepository: LocationRepository,
    private val compositeDisposable: DisposableBag = DisposableBag(),
    private val locationController: LocationController = LocationController(view, context, locationRepository)
) : WeatherRadarContract.Presenter {

    /**
     * These progress values are slider positions, not minutes. RadarMode reads them, so changing
     * one moves that mode's "now" marker or end point on the time slider.
     */
    companion object {
        private const val RAIN_PROGRESS_CURRENT_HOUR_ZOOM = 12
        private const val RAIN_PROGRESS_MAX = 38
        private const val RAIN_SNOW_PROGRESS_CURRENT_HOUR_ZOOM = 12
        private const val RAIN_SNOW_PROGRESS_MAX = 38
        private const val LIGHTNING_PROGRESS_CURRENT_HOUR_ZOOM = 6
        private const val INITIAL_ZOOM_LEVEL_RAIN = 9.0
        private const val INITIAL_ZOOM_LEVEL_TYPHOON = 3.0
        private const val INITIAL_ZOOM_LEVEL_LIGHTNING = 6.0

        /**
         * Every mode except wind loads MAP_STYLE_RADAR before showing its data; only loadWindLayer
         * uses MAP_STYLE_WIND.
         */
        private const val MAP_STYLE_RADAR = "mapbox://styles/example-owner/ckad7lqtq07121iqfplby7stb"
        private const val MAP_STYLE_WIND = "mapbox://styles/example-owner/clctwatq5000714o1s9s3ca32"

        /**
         * Keys read from the launching intent. The latitude and longitude arrive as strings and
         * are parsed in getLocationExtra.
         */
        private const val EXTRA_LAYER = "EXTRA_LAYER"
        private const val EXTRA_LATITUDE = "EXTRA_LATITUDE"
        private const val EXTRA_LONGITUDE = "EXTRA_LONGITUDE"
    }

    /**
     * Set by onCameraMoveStarted and cleared in onCameraIdle. While it is true, further
     * gesture-start callbacks are ignored until the camera settles.
     */
    private var cameraMovedByGesture = false
    /**
     * Set when the intro is first shown in checkTutorial. It is passed to the view's notice,
     * pending-notice and location-search calls, and cleared once the location search has received
     * it.
     */
    private var pendingLocationNotice = false
    /**
     * Survives recreation through saveState/restoreState. While it is true, checkTutorial does not
     * open the location dialog.
     */
    private var isShowingTutorial = false
    /**
     * Set by onSettingsResult and consumed once in onLayerOpened, which then restarts location
     * instead of doing a plain update request.
     */
    private var pendingSettingsReturn = false
    /**
     * Set in checkTutorial when the intro is shown. onLocationActivityResult re-requests location
     * only while this is true.
     */
    private var locationActivationPending = false

    /**
     * Makes the typhoon overview ("entire") camera move happen only once per typhoon selection;
     * selectLayer resets it whenever typhoon mode is chosen.
     */
    private var entireShown = false
    /**
     * Null means the layer has not loaded yet or its fetch failed; isModeAvailable treats null as
     * unavailable.
     */
    private var rainLayerSet: MapLayerSet? = null
    private var typhoonLayerSet: MapLayerSet? = null
    private var rainSnowLayerSet: MapLayerSet? = null
    private var lightningLayerSet: MapLayerSet? = null
    /**
     * Last coordinates sent for a rain-stop lookup, rounded to three decimals. They are reused by
     * onSlideStateChanged and by the forced refreshes in onLayerOpened and onResumeLayer.
     */
    private var lastRequestLat = 0.0
    private var lastRequestLon = 0.0
    /**
     * Last rounded coordinates sent for an address lookup; fetchAddress compares against them to
     * skip repeat requests.
     */
    private var lastAddressLat = 0.0
    private var lastAddressLon = 0.0

    /**
     * Starts as RAIN. Async layer callbacks overwrite it when their apply…Mode method runs.
     */
    private var currentMode: RadarMode = RadarMode.RAIN
    /**
     * Evaluated once per presenter; the test flag forces snow on without consulting the service
     * flag.
     */
    private val enableSnow: Boolean by lazy {
        RadarTestFlags.MOCK_SNOW || weatherService.weatherFlag().isSnowAvailable
    }
    /**
     * The EGL probe runs only while preferences hold no stored flag. After that first probe its
     * result is persisted and reused, including on later launches.
     */
    private val canUseEGL: Boolean by lazy {
        val prefs = domainRegistry.preferences().weather()
        if (prefs.hasWeatherFlag()) {
            prefs.getWeatherFlag()
        } else {
            val flag = EglSupport.isSupported()
            prefs.setWeatherFlag(flag)
            flag
        }
    }
    /**
     * Both start as already-disposed handles, so the first compositeDisposable.remove call has a
     * real handle rather than null.
     */
    private var radarDisposable: DisposableHandle = Disposables.disposed()
    private var addressDisposable: DisposableHandle = Disposables.disposed()
    /**
     * The first request goes out with no delay. Each later request waits 500 ms, so rapid camera
     * moves collapse into the last one. The flag is set back to true when rain mode is left or a
     * forced refresh occurs.
     */
    private var rainFetchImmediate = true
    private var addressFetchImmediate = true
    /**
     * The controllers are created during construction and receive this presenter, so the view and
     * context must already be usable at that point.
     */
    private val weatherController = WeatherController(view, this)
    private val rainLayerController = RainLayerController(view, context, this)
    private val rainSnowLayerController = RainSnowLayerController(view, context, this)
    private val typhoonLayerController = TyphoonLayerController(view, context, this)
    private val lightningLayerController = LightningLayerController(view, context, this)
    private val windLayerController = WindLayerController(view, context, this)

    /**
     * Maps a layer key from an intent or menu to a mode. Unknown keys and the rain key both give
     * RAIN; this function never returns TYPHOON_WEBVIEW.
     */
    private fun modeForLayer(layer: String): RadarMode {
        return when (layer) {
            WeatherLayer.keys.typhoon() -> RadarMode.TYPHOON_COURSE
            WeatherLayer.keys.rainSnow() -> RadarMode.RAIN_SNOW
            WeatherLayer.keys.lightning() -> RadarMode.LIGHTNING
            WeatherLayer.keys.wind() -> RadarMode.WIND
            else -> RadarMode.RAIN
        }
    }

    /**
     * Loads the radar style on the io scheduler, then fetches lightning data and delivers the
     * result on the main thread. A failure passes null, so the error message is shown and
     * lightning mode is still applied.
     */
    private fun loadLightningLayer() {
        val single = view.loadMapStyle(MAP_STYLE_RADAR)
            .subscribeOn(AppSchedulers.io())
            .andThen(weatherService.lightningLayer())
            .observeOn(AppSchedulers.mainThread())
        compositeDisposable.add(
            single.subscribe(
                { setLightningLayer(it) },
                { setLightningLayer(null) }
            )
        )
    }

    /**
     * With the mock flag set, the stored value is the mock data. The error check, however, still
     * looks at the argument. applyLightningMode runs in every case, so the controller may receive
     * null.
     */
    private fun setLightningLayer(mapLightning: MapLayerSet?) {
        lightningLayerSet = if (RadarTestFlags.MOCK_LIGHTNING) RadarTestFlags.mapLightningMock else mapLightning
        if (mapLightning == null) {
            view.showError(RadarMode.LIGHTNING.errorMessageId)
        }
        applyLightningMode()
    }

    /**
     * Runs on both success and failure. A null set shows the rain error, and the rain controller
     * is still switched to.
     */
    private fun setRainLayer(mapLayerSet: MapLayerSet?) {
        rainLayerSet = mapLayerSet
        if (mapLayerSet == null) {
            view.showError(RadarMode.RAIN.errorMessageId)
        }
        applyRainMode()
    }

    /**
     * Besides storing the data, this turns the notice preference on and syncs the snow toggle
     * before switching to rain-snow mode.
     */
    private fun setRainSnowLayer(mapRainSnow: MapLayerSet?) {
        rainSnowLayerSet = if (RadarTestFlags.MOCK_SNOW) RadarTestFlags.mapRainSnowMock else mapRainSnow
        if (mapRainSnow == null) {
            view.showError(RadarMode.RAIN_SNOW.errorMessageId)
        }
        setNoticeEnabled(true)
        view.setSnowEnabled(enableSnow)
        applyRainSnowMode()
    }

    /**
     * There are three outcomes. Null hides typhoon UI and shows the no-typhoon message. A set with
     * no frames hides typhoon UI. A set with frames shows frames and observation, enables the
     * slider and logs impressions. The course is drawn only when currentMode is a typhoon mode.
     */
    private fun setTyphoonLayer(mapTyphoon: MapLayerSet?) {
        typhoonLayerSet = mapTyphoon
        if (mapTyphoon == null) {
            view.setTyphoonVisible(false)
            view.showNoTyphoon()
        } else {
            if (mapTyphoon.frameList.isNotEmpty()) {
                view.setTyphoonVisible(true)
                view.setTyphoonObservation(mapTyphoon.observation)
                view.showTyphoonFrames(mapTyphoon)
                view.setSliderEnabled(true)
                serviceLogger.logService(serviceLogger.screen().serviceClicks.typhoonObservation())
                serviceLogger.logService(serviceLogger.screen().serviceClicks.typhoonLegend())
                view.setTyphoonCourseVisible(currentMode.isTyphoon)
                // The overview camera runs only the first time data arrives in a typhoon mode; a
                // null overview resets it instead. Setting entireShown keeps later reloads from
                // moving the camera again.
                if (currentMode.isTyphoon && !entireShown) {
                    val entire = mapTyphoon.entire
                    if (entire != null) {
                        view.showTyphoonEntire(entire)
                    } else {
                        view.resetTyphoonEntire()
                    }
                    entireShown = true
                }
            } else {
                view.setTyphoonVisible(false)
                view.hideTyphoon()
            }
        }
    }

    /**
     * Logs the reload tap and repeats the style load and course display.
     */
    override fun onTyphoonCourseReload() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.typhoonReload())
        loadTyphoonCourse()
    }

    /**
     * Pushes the current mode to the panel, disposes every pending request in the bag and closes
     * the analytics session. Any layer still loading will not deliver its result.
     */
    override fun onStop() {
        weatherController.updateMode(currentMode)
        compositeDisposable.clear()
        serviceLogger.finish()
    }

    /**
     * Slider position of "now" for the current mode, e.g. 12 in RAIN and 6 in LIGHTNING.
     */
    override fun getCurrentTimeProgress(): Int = currentMode.currentTimeProgress

    /**
     * Same chain shape as loadLightningLayer. On error, setRainSnowLayer(null) shows the rain-snow
     * error and still switches modes.
     */
    private fun loadRainSnowLayer() {
        val single = view.loadMapStyle(MAP_STYLE_RADAR)
            .subscribeOn(AppSchedulers.io())
            .andThen(weatherService.rainSnowLayer())
            .observeOn(AppSchedulers.mainThread())
        compositeDisposable.add(
            single.subscribe(
                { setRainSnowLayer(it) },
                { setRainSnowLayer(null) }
            )
        )
    }

    /**
     * Last slider position for the current mode, e.g. 38 in RAIN and 12 in LIGHTNING or WIND.
     */
    fun getMaxProgress(): Int = currentMode.maxProgress

    /**
     * A valid result fills the panel with the rain flag, rain list, amount scale and no-rain
     * message. An invalid one clears the panel and hides rain stops. Playback enablement is
     * rechecked in both cases because it depends on rainLayerSet and location.
     */
    private fun showRainFallStop(rainFallStop: RainFallStop) {
        if (rainFallStop.isValid) {
            weatherController.setRainFallStop(rainFallStop)
            weatherController.setRainVisible(rainFallStop.hasRain())
            view.setRainHasRain(rainFallStop.hasRain())
            weatherController.setRainList(rainFallStop.weatherList, getRainAmountProgress(rainFallStop))
            view.setNoRainMessage(!rainFallStop.hasRain())
        } else {
            weatherController.clearRainFallStop()
            weatherController.hideRainStops()
        }
        view.setPlaybackEnabled(isModeAvailable(RadarMode.RAIN))
        weatherController.refreshPanel()
    }

    fun getCurrentMode(): RadarMode = currentMode

    /**
     * Unlike the other loaders, this one does not load the map style first. It is started from
     * applyLayer for every layer, so typhoon visibility updates whatever mode is opened.
     */
    private fun loadTyphoonLayer() {
        val single = weatherService.typhoonLayer()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
        compositeDisposable.add(
            single.subscribe(
                { setTyphoonLayer(it) },
                { setTyphoonLayer(null) }
            )
        )
    }

    /**
     * Rounds the peak rainfall up to the next multiple of 10 and clamps it to 10..200; a missing
     * peak counts as 20. Examples: 35 → 35 % 10 = 5 > 0 → 3*10+10 = 40; 40 → 40; 4 → 10; 250 →
     * 200; no peak → 20.
     */
    private fun getRainAmountProgress(rainFallStop: RainFallStop): Int {
        val rain = rainFallStop.weatherRainMax?.rain ?: 20f
        return when {
            rain > 200f -> 200
            rain < 10f -> 10
            rain % 10 > 0 -> (rain / 10).toInt() * 10 + 10
            else -> (rain / 10).toInt() * 10
        }
    }

    /**
     * A missing layer extra means rain.
     */
    private fun getLayerExtra(intent: Intent) =
        intent.getStringExtra(EXTRA_LAYER) ?: WeatherLayer.keys.rain()

    /**
     * Both extras must parse as doubles, or the fixed fallback point is used. Point.fromLngLat
     * takes longitude first.
     */
    private fun getLocationExtra(intent: Intent): Point {
        val lat = intent.getStringExtra(EXTRA_LATITUDE)?.toDoubleOrNull()
        val lon = intent.getStringExtra(EXTRA_LONGITUDE)?.toDoubleOrNull()
        return if (lat != null && lon != null) {
            Point.fromLngLat(lon, lat)
        } else {
            // 東京駅
            Point.fromLngLat(139.766084, 35.681382)
        }
    }

    /**
     * Loads the radar style, then shows the course on the main thread. A style failure only shows
     * the typhoon error; currentMode is not changed.
     */
    private fun loadTyphoonCourse() {
        val completable = view.loadMapStyle(MAP_STYLE_RADAR)
            .observeOn(AppSchedulers.mainThread())
        compositeDisposable.add(
            completable.subscribe(
                { showTyphoonCourse() },
                { view.showError(RadarMode.TYPHOON_COURSE.errorMessageId) }
            )
        )
    }

    /**
     * The controls decision uses the mode before the switch. Coming from rain-snow or lightning,
     * or with a fixed aim, layer controls are disabled; otherwise time controls are shown.
     * currentMode is then set and the typhoon controller gets typhoonLayerSet, which may still be
     * null if the typhoon fetch is pending.
     */
    private fun showTyphoonCourse() {
        when {
            locationController.isFixedAim() -> view.setLayerControlsEnabled(false)
            currentMode == RadarMode.RAIN_SNOW -> view.setLayerControlsEnabled(false)
            currentMode == RadarMode.LIGHTNING -> view.setLayerControlsEnabled(false)
            else -> view.showTimeControls()
        }
        currentMode = RadarMode.TYPHOON_COURSE
        typhoonLayerController.show(typhoonLayerSet)
        serviceLogger.logService(serviceLogger.screen().serviceClicks.typhoonCourse())
        serviceLogger.logService(serviceLogger.screen().serviceClicks.typhoonWeb())
        serviceLogger.logService(serviceLogger.screen().serviceClicks.timeStep())
        serviceLogger.logService(serviceLogger.screen().serviceClicks.timeBar())
        serviceLogger.logService(serviceLogger.screen().serviceClicks.layerPanel())
    }

    /**
     * The web view takes over, so the map controller hides its typhoon drawing.
     */
    private fun showTyphoonWebView() {
        currentMode = RadarMode.TYPHOON_WEBVIEW
        typhoonLayerController.hide()
    }

    /**
     * Follows the same pattern as showTyphoonCourse. Fixed aim, or coming from rain-snow or
     * typhoon course, disables layer controls before the mode is switched. The impression logs
     * then reflect whether playback is running.
     */
    fun applyLightningMode() {
        when {
            locationController.isFixedAim() -> view.setLayerControlsEnabled(false)
            currentMode == RadarMode.RAIN_SNOW -> view.setLayerControlsEnabled(false)
            currentMode == RadarMode.TYPHOON_COURSE -> view.setLayerControlsEnabled(false)
            else -> view.showTimeControls()
        }
        currentMode = RadarMode.LIGHTNING
        lightningLayerController.show(lightningLayerSet)
        val clicks = serviceLogger.screen().serviceClicks
        serviceLogger.logService(clicks.legend())
        if (weatherController.isPlaying()) {
            serviceLogger.logService(clicks.play())
        } else {
            serviceLogger.logService(clicks.pause())
        }
        serviceLogger.logService(clicks.timeSlider())
        serviceLogger.logService(clicks.timeStep())
        serviceLogger.logService(clicks.timeBar())
        serviceLogger.logService(clicks.layerPanel())
    }

    /**
     * Unlike the other apply methods, this changes no control state. The rain controller also gets
     * the gesture and coarse-location state, so it can decide how to follow the user.
     */
    fun applyRainMode() {
        currentMode = RadarMode.RAIN
        rainLayerController.show(
            rainLayerSet,
            locationController.isGestureActive(),
            locationController.isCoarseLocationOnly
        )
        val clicks = serviceLogger.screen().serviceClicks
        serviceLogger.logService(clicks.legend())
        if (weatherController.isPlaying()) {
            serviceLogger.logService(clicks.play())
        } else {
            serviceLogger.logService(clicks.pause())
        }
        serviceLogger.logService(clicks.timeSlider())
        serviceLogger.logService(clicks.timeStep())
        serviceLogger.logService(clicks.timeBar())
        serviceLogger.logService(clicks.layerPanel())
    }

    /**
     * Pending rain-stop and address requests are dropped first, because their results would
     * otherwise update the rain panel after leaving rain mode.
     */
    fun applyRainSnowMode() {
        compositeDisposable.remove(radarDisposable)
        compositeDisposable.remove(addressDisposable)
        val mode = currentMode
        when {
            locationController.isFixedAim() -> view.setLayerControlsEnabled(false)
            mode == RadarMode.TYPHOON_COURSE -> view.setLayerControlsEnabled(false)
            mode == RadarMode.LIGHTNING -> view.setLayerControlsEnabled(false)
            else -> view.showTimeControls()
        }
        currentMode = RadarMode.RAIN_SNOW
        rainSnowLayerController.show(rainSnowLayerSet)
        val clicks = serviceLogger.screen().serviceClicks
        serviceLogger.logService(clicks.legend())
        if (weatherController.isPlaying()) {
            serviceLogger.logService(clicks.play())
        } else {
            serviceLogger.logService(clicks.pause())
        }
        serviceLogger.logService(clicks.timeSlider())
        serviceLogger.logService(clicks.timeStep())
        serviceLogger.logService(clicks.timeBar())
        serviceLogger.logService(clicks.layerPanel())
    }

    override fun onBottomSheetShown() {
        view.showBottomSheet()
    }

    /**
     * Called from the view whenever new wind data arrives (onWindInfoUpdated), so the wind
     * impressions are logged on each update.
     */
    fun applyWindMode(info: WindInfo) {
        currentMode = RadarMode.WIND
        windLayerController.show(
            info,
            locationController.isGestureActive(),
            locationController.isCoarseLocationOnly
        )
        val clicks = serviceLogger.screen().serviceClicks
        serviceLogger.logWindService(clicks.windTab())
        if (view.isWindSliderFull()) {
            serviceLogger.logWindService(clicks.windSliderFull())
        } else {
            serviceLogger.logWindService(clicks.windSliderHalf())
        }
        serviceLogger.logWindService(clicks.windZoomIn())
        serviceLogger.logWindService(clicks.windZoomOut())
        serviceLogger.logWindService(clicks.windSlider())
        serviceLogger.logWindService(clicks.windTime())
    }

    /**
     * RAIN and WIND also need device location enabled; the others need only their loaded data.
     * TYPHOON_WEBVIEW is never available, so playback stays disabled there.
     */
    fun isModeAvailable(mode: RadarMode): Boolean = when (mode) {
        RadarMode.RAIN -> DeviceStateChecker.isLocationEnabled(context) && rainLayerSet != null
        RadarMode.RAIN_SNOW -> rainSnowLayerSet != null
        RadarMode.LIGHTNING -> lightningLayerSet != null
        RadarMode.TYPHOON_COURSE -> typhoonLayerSet != null
        RadarMode.TYPHOON_WEBVIEW -> false
        RadarMode.WIND -> DeviceStateChecker.isLocationEnabled(context) && view.hasWindData()
    }

    /**
     * Shows the snow tutorial at most once, marking it shown before display. It requires snow to
     * be enabled, a tutorial to be required, and the user to be logged in or past the intro.
     */
    private fun showSnowTutorial() {
        val prefs = domainRegistry.preferences().weather()
        if (enableSnow && !prefs.isSnowTutorialShown() &&
            prefs.isTutorialRequired() && (domainRegistry.account().isLoggedIn || prefs.isIntroShown())) {
            prefs.setSnowTutorialShown(true)
            view.showSnowTutorialOverlay()
        }
    }

    /**
     * Progress beyond the mode's maximum only refreshes the panel. Otherwise the view gets
     * progress relative to "now": rain 15 → 15-12 = +3 steps, lightning 2 → 2-6 = -4. Reaching the
     * maximum while playing refreshes the mode, and playback enablement is rechecked on every
     * call.
     */
    override fun onProgressChanged(progress: Int) {
        if (progress > currentMode.maxProgress) {
            weatherController.updateMode(currentMode)
            return
        }
        when (currentMode) {
            RadarMode.RAIN -> {
                if (isModeAvailable(RadarMode.RAIN)) {
                    view.setRainProgress(progress - currentMode.currentTimeProgress)
                }
            }
            RadarMode.RAIN_SNOW -> {
                if (isModeAvailable(RadarMode.RAIN_SNOW)) {
                    view.setRainSnowProgress(progress - currentMode.currentTimeProgress)
                }
            }
            RadarMode.LIGHTNING -> {
                if (isModeAvailable(RadarMode.LIGHTNING)) {
                    view.setLightningProgress(progress - currentMode.currentTimeProgress)
                }
            }
            else -> Unit
        }
        if (!isModeAvailable(currentMode)) {
            weatherController.updateMode(currentMode)
            view.showError(currentMode.errorMessageId)
        }
        if (progress == currentMode.maxProgress && weatherController.isPlaying()) {
            weatherController.updateMode(currentMode)
        }
        view.setPlaybackEnabled(isModeAvailable(currentMode))
    }

    override fun refreshTimeDisplay() {
        weatherController.updateMode(currentMode)
    }

    /**
     * Converts the view's epoch-millisecond time into a 14-digit year-to-second string.
     * SimpleDateFormat uses the device's default time zone. Modes without time data, or a null
     * time, give null.
     */
    override fun getTimeParam(): String? {
        val time = when (currentMode) {
            RadarMode.RAIN -> view.getRainTime()
            RadarMode.RAIN_SNOW -> view.getRainSnowTime()
            RadarMode.LIGHTNING -> view.getLightningTime()
            else -> null
        }
        return if (time != null) {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(Date(time))
        } else {
            null
        }
    }

    /**
     * A position past the end is pulled back to the mode's maximum. The selected time string is
     * logged only when present.
     */
    override fun onTimeSelected(progress: Int, time: String?) {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.timeSelected())
        if (progress > currentMode.maxProgress) {
            weatherController.setSliderProgress(currentMode.maxProgress)
        }
        if (time != null) {
            AnalysisLogger.logEvent(WeatherRadarScreen.ParamFactory.sliderDate(time))
        }
    }

    /**
     * Applies the style before loading layers, because several loaders start by loading a style
     * themselves.
     */
    override fun onStyleLoaded(style: Style, layer: String) {
        view.applyStyle(style)
        applyLayer(layer)
    }

    /**
     * Only wind mode reacts. The offset is the whole part plus the fraction, and alpha = 1 -
     * clamp(offset-1, 0, 1). So (0, 0.5) gives offset 0.5 and alpha 1, which is fully visible. (1,
     * 0.25) gives alpha 0.75, and toInt() is 0, so the flag is false; (2, 0) gives alpha 0.
     */
    override fun onMotionOffsetChanged(motionOffset: Pair<Int, Float>) {
        if (currentMode != RadarMode.WIND) return
        val offset = motionOffset.first.toFloat() + motionOffset.second
        val alphaOffset = 1.0f - (offset - 1.0f).coerceIn(0.0f, 1.0f)
        view.setWindSliderOffset(offset)
        view.setWindSliderAlpha(alphaOffset, alphaOffset.toInt() == 1)
    }

    /**
     * Wind mode opens the wind time view; every other mode, including typhoon, opens the rain time
     * view.
     */
    override fun onTimeStepClicked() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.timeStep())
        if (currentMode == RadarMode.WIND) {
            view.showWindMode()
        } else {
            view.showRainMode()
        }
    }

    override fun onLegendClicked() {
        view.showLegend()
    }

    override fun onLayerPanelClosed() {
        view.hideLayerPanel()
    }

    override fun onHelpClicked() {
        view.showHelp()
    }

    override fun onSlide(slideOffset: Float) {
        weatherController.slide(slideOffset)
    }

    /**
     * Passes the last rounded request point, so the sheet can act on the location the panel
     * describes.
     */
    override fun onSlideStateChanged(newState: Int) {
        weatherController.onSheetStateChanged(lastRequestLat, lastRequestLon, newState, currentMode)
    }

    /**
     * The saved zoom is read back by applyIntentLocation for rain and lightning launches.
     */
    override fun setZoomLevel(zoomLevel: Double) {
        domainRegistry.preferences().weather().saveZoomLevel(zoomLevel)
    }

    /**
     * Re-enables follow before showing the dialog, so the camera moves to the user once a location
     * arrives.
     */
    override fun onLocationButtonClicked() {
        locationController.isFollowEnabled = true
        view.showLocationDialogWithLocation(moveToLocation = true)
    }

    /**
     * Public because many paths fall back to rain through it: back, hide, the wind notice and wind
     * without EGL.
     */
    fun loadRainLayer() {
        val single = view.loadMapStyle(MAP_STYLE_RADAR)
            .subscribeOn(AppSchedulers.io())
            .andThen(weatherService.rainLayer())
            .observeOn(AppSchedulers.mainThread())
        compositeDisposable.add(
            single.subscribe(
                { setRainLayer(it) },
                { setRainLayer(null) }
            )
        )
    }

    /**
     * With the bottom sheet collapsed, nothing is fetched and the next request is made immediate.
     * Coordinates are rounded to three decimals: 35.68138 → rint(35681.38) = 35681 → 35.681. A
     * repeat of the last rounded point is skipped only when the tap came from the time control or
     * the map is not ready.
     */
    fun fetchAddress(lat: Double, lon: Double, isClickedTime: Boolean = false) {
        if (weatherController.isBottomSheetCollapsed()) {
            addressFetchImmediate = true
            return
        }
        val lat2: Double = Math.rint(lat * 1000) / 1000
        val lon2: Double = Math.rint(lon * 1000) / 1000
        if (lat2 == lastAddressLat && lon2 == lastAddressLon && (isClickedTime || !view.isMapReady())) {
            return
        }
        weatherController.beginAddressFetch()
        Logger.instance.log("FullYam:rainFallStop: fetchAddress(Request). lat=$lat2, lon=$lon2")
        lastAddressLat = lat2
        lastAddressLon = lon2
        // Dropping the previous handle means only the newest request can reach setAddress. A 500
        // ms delay applies after the first call, so quick successive moves send one lookup.
        compositeDisposable.remove(addressDisposable)
        val single = regionCodeService.fetchAddress(lat2.toString(), lon2.toString(), true)
            .delay(if (addressFetchImmediate) 0L else 500L, TimeUnit.MILLISECONDS)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
        val handle = single.subscribe(
            { weatherController.setAddress(it) },
            { weatherController.setAddress(null) }
        )
        addressDisposable = handle
        compositeDisposable.add(handle)
        addressFetchImmediate = false
    }

    /**
     * In rain mode the pending notice flag is shown. Rain-snow, typhoon course, lightning and wind
     * all return to rain. The web view shows its tutorial if available, or else returns to the
     * course.
     */
    override fun onHidden() {
        when (currentMode) {
            RadarMode.RAIN -> view.showRainNotice(pendingLocationNotice)
            RadarMode.RAIN_SNOW -> loadRainLayer()
            RadarMode.TYPHOON_COURSE -> loadRainLayer()
            RadarMode.TYPHOON_WEBVIEW -> {
                if (view.isTutorialAvailable()) {
                    view.showWebTutorial()
                } else {
                    loadTyphoonCourse()
                }
            }
            RadarMode.LIGHTNING -> loadRainLayer()
            RadarMode.WIND -> loadRainLayer()
        }
    }

    override fun dismissTooltip() {
        weatherController.dismissTooltip()
    }

    /**
     * Each layer selection logs its beacon and starts the matching loader; the mode changes only
     * when that loader's callback runs.
     */
    override fun onRainSelected() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.rainSelected())
        loadRainLayer()
    }

    override fun onRainSnowSelected() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.rainSnowSelected())
        loadRainSnowLayer()
    }

    /**
     * A retry repeats the rain-snow load without logging a selection beacon.
     */
    override fun onRainSnowRetry() {
        loadRainSnowLayer()
    }

    override fun onWindSelected() {
        serviceLogger.logWindBeacon(serviceLogger.screen().beaconClicks.windSelected())
        loadWindLayer()
    }

    override fun onLightningSelected() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.lightningSelected())
        loadLightningLayer()
    }

    /**
     * Only the beacon differs by mode. Both paths turn follow on and restart location tracking.
     */
    override fun onPlayButtonClicked() {
        if (currentMode == RadarMode.WIND) {
            serviceLogger.logWindBeacon(serviceLogger.screen().beaconClicks.playWind())
        } else {
            serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.playRain())
        }
        locationController.isFollowEnabled = true
        refreshLocationMode()
    }

    /**
     * Wind and rain zoom taps are logged under separate beacons before the view zooms.
     */
    override fun onZoomInClicked() {
        if (currentMode == RadarMode.WIND) {
            serviceLogger.logWindBeacon(serviceLogger.screen().beaconClicks.zoomInWind())
        } else {
            serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.zoomInRain())
        }
        view.zoomIn()
    }

    override fun onZoomOutClicked() {
        if (currentMode == RadarMode.WIND) {
            serviceLogger.logWindBeacon(serviceLogger.screen().beaconClicks.zoomOutWind())
        } else {
            serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.zoomOutRain())
        }
        view.zoomOut()
    }

    override fun onLocationActivityCancelled(requestCode: Int, params: Bundle?) {
    }

    /**
     * Request and result codes are ignored. Location is re-requested only if activation was
     * pending from the intro and is no longer needed.
     */
    override fun onLocationActivityResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        if (locationActivationPending && !LocationActivationActivity.isLocationActivationNeeded(context)) {
            requestLocationUpdate(true, true)
        }
    }

    override fun onWindInfoUpdated(windInfo: WindInfo) {
        applyWindMode(windInfo)
    }

    /**
     * Always consumes back. Rain mode stores the pending notice; every other mode returns to rain
     * instead of leaving the screen.
     */
    override fun onBackPressed(): Boolean {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.back())
        when (currentMode) {
            RadarMode.RAIN -> view.setPendingNotice(pendingLocationNotice)
            RadarMode.RAIN_SNOW -> loadRainLayer()
            RadarMode.LIGHTNING -> loadRainLayer()
            RadarMode.TYPHOON_COURSE -> loadRainLayer()
            RadarMode.TYPHOON_WEBVIEW -> loadRainLayer()
            RadarMode.WIND -> loadRainLayer()
        }
        return true
    }

    /**
     * The location and zoom are always applied; the layer switch happens only when the view allows
     * intent layers.
     */
    override fun onNewIntent(intent: Intent?) {
        applyIntentLocation(intent)
        if (!view.isIntentLayerAvailable()) return
        applyIntentLayer(intent)
    }

    /**
     * Follow mode is used only in rain and wind; other modes get a location fix without following
     * it.
     */
    @SuppressLint("MissingPermission")
    override fun requestLocationUpdate(isShowDialog: Boolean, moveToLocation: Boolean, animation: Boolean) {
        val mode = currentMode
        val isFollow = (mode == RadarMode.RAIN || mode == RadarMode.WIND)
        locationController.requestCurrentLocation(isFollow, isShowDialog, moveToLocation, animation)
    }

    /**
     * A logged-out user who has not seen the intro gets it once. The intro marks the notice as
     * pending, blocks the location dialog and records whether activation follows. Otherwise the
     * location dialog opens only when no tutorial is required and no tutorial, dialog or intro is
     * on screen.
     */
    private fun checkTutorial() {
        val prefs = domainRegistry.preferences().weather()
        val isLoggedIn = domainRegistry.account().isLoggedIn
        if (!isLoggedIn && !prefs.isIntroShown()) {
            prefs.setIntroShown(true)
            pendingLocationNotice = true
            isShowingTutorial = true
            locationActivationPending = view.isLocationTracking && !LocationActivationActivity.isLocationActivationNeeded(context)
            view.showIntro()
        } else if (!prefs.isTutorialRequired() && !isShowingTutorial && !view.isDialogShowing() && !view.isIntroShowing()) {
            view.showLocationDialog()
        }
    }

    /**
     * Rechecking right after the tutorial closes lets the location dialog appear in the same step.
     */
    override fun onTutorialClosed() {
        isShowingTutorial = false
        checkTutorial()
    }

    /**
     * Only request code 101 is handled, and a null result intent returns early.
     * pendingSettingsReturn is set only for RESULT_OK together with the availability extra equal
     * to 3.
     */
    override fun onSettingsResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            101 -> {
                val intent = data ?: return
                val result = intent.getIntExtra("extra_availability", 0)
                if (resultCode == Activity.RESULT_OK && result == 3) {
                    pendingSettingsReturn = true
                }
            }
        }
    }

    override fun onTyphoonCourseClicked() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.typhoonCourse())
        loadTyphoonCourse()
    }

    override fun onTyphoonWebSelected() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.typhoonWeb())
        showTyphoonWebView()
    }

    /**
     * An empty stored name leads to registration. Otherwise search opens with the pending notice
     * flag, which is then cleared, so it is passed only once.
     */
    override fun onLocationNameClicked() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.locationName())
        val locationName = locationService.getLocationName()
        if (locationName.isEmpty()) {
            view.showLocationRegistration()
        } else {
            view.showLocationSearch(locationName, pendingLocationNotice)
            pendingLocationNotice = false
        }
    }

    /**
     * The slider is enabled when snow or the badge flag is on, and wind visibility depends only on
     * EGL support here. loadWeatherNotice can change wind visibility later.
     */
    override fun updateLayerBadges() {
        val weatherFlag = weatherService.weatherFlag()
        view.setSliderEnabled(enableSnow || weatherFlag.isBadgeEnabled)
        view.setSnowEnabled(enableSnow)
        view.setBadgeEnabled(weatherFlag.isBadgeEnabled)
        view.setWindVisible(canUseEGL)
    }

    /**
     * Picks MSM only when the whole visible area, computed from the camera without longitude
     * wrapping, lies inside the MSM coverage box; any overlap past its edge gives GSM.
     */
    override fun selectWindModel(mapboxMap: MapboxMap, windInfo: WindInfo): WindModel {
        val cameraState = mapboxMap.cameraState
        val msmBounds = CoordinateBounds(
            Point.fromLngLat(windInfo.msmProperties.westLongitude, windInfo.msmProperties.southLatitude),
            Point.fromLngLat(windInfo.msmProperties.eastLongitude, windInfo.msmProperties.northLatitude)
        )
        val mapBounds = mapboxMap.coordinateBoundsZoomForCameraUnwrapped(cameraState.toCameraOptions()).bounds
        return if (containsBounds(msmBounds, mapBounds)) WindModel.MSM else WindModel.GSM
    }

    /**
     * The notice type drives the banner. Without EGL, wind visibility is left alone. A
     * showWindMode of null counts as showing wind; false hides it and returns to rain if wind is
     * the current mode. A failed fetch hides the banner and, with EGL, shows wind.
     */
    private fun loadWeatherNotice() {
        val single = weatherService.weatherRadarNotice()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
        compositeDisposable.add(
            single.subscribe(
                { notice ->
                    when (val type = notice.noticeType) {
                        is WeatherRadarNotice.NoticeType.Alert -> view.showWeatherAlert(type.title)
                        is WeatherRadarNotice.NoticeType.Notice -> view.showWeatherNotice(type.id, type.title, type.url)
                        else -> view.hideWeatherNotice()
                    }
                    if (!canUseEGL) {
                        return@subscribe
                    }
                    if (notice.showWindMode != false) {
                        view.setWindVisible(true)
                        serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windNotice())
                    } else {
                        view.setWindVisible(false)
                        if (currentMode == RadarMode.WIND) {
                            loadRainLayer()
                        }
                    }
                },
                {
                    view.hideWeatherNotice()
                    if (!canUseEGL) {
                        return@subscribe
                    }
                    view.setWindVisible(true)
                    serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windNotice())
                }
            )
        )
    }

    /**
     * Loads the wind style and then the notice. An explicit showWindMode of false falls back to
     * rain and hides wind. A failure anywhere still shows the wind layer.
     */
    private fun loadWindLayer() {
        val single = view.loadMapStyle(MAP_STYLE_WIND)
            .subscribeOn(AppSchedulers.io())
            .andThen(weatherService.weatherRadarNotice())
            .observeOn(AppSchedulers.mainThread())
        compositeDisposable.add(
            single.subscribe(
                { notice ->
                    if (notice.showWindMode == false) {
                        loadRainLayer()
                        view.setWindVisible(false)
                    } else {
                        view.showWindLayer()
                    }
                },
                { view.showWindLayer() }
            )
        )
    }

    /**
     * A second gesture start before the camera is idle is ignored. Program-driven moves always
     * pass through and may replace the gesture flag.
     */
    override fun onCameraMoveStarted(point: Point, isGesture: Boolean) {
        if (cameraMovedByGesture && isGesture) return
        cameraMovedByGesture = isGesture
        val mode = currentMode
        val isFollow = (mode == RadarMode.RAIN || mode == RadarMode.WIND)
        locationController.onGesture(isGesture, isFollow)
        Logger.instance.log("FullYam:MapboxMap: OnCameraMoveStarted() ${point.latitude()} ${point.longitude()}")
    }

    /**
     * Ends the gesture window. Rain and wind hide the location button, then the settled centre
     * goes to onMapMoved unrounded.
     */
    override fun onCameraIdle(point: Point) {
        cameraMovedByGesture = false
        val mode = currentMode
        if (mode == RadarMode.RAIN || mode == RadarMode.WIND) view.hideLocationButton()
        onMapMoved(point.latitude(), point.longitude())
        Logger.instance.log("FullYam:MapboxMap: OnCameraIdle() ${point.latitude()} ${point.longitude()}")
    }

    /**
     * Location-off shows the current mode's error immediately. Follow and tracking both start from
     * the view's tracking setting.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {
        view.setMapboxMap(mapboxMap)
        if (!DeviceStateChecker.isLocationEnabled(context)) {
            view.showError(currentMode.errorMessageId)
        }
        locationController.isFollowEnabled = view.isLocationTracking
        locationController.isTrackingEnabled = view.isLocationTracking
    }

    fun refreshTimeLabels() {
        weatherController.updateMode(currentMode)
    }

    override fun updateSliderSizes(parentHeight: Int, smallPx: Int, middlePx: Int, largePx: Int) {
        weatherController.updateSliderLayout(parentHeight, smallPx, middlePx, largePx)
    }

    override fun updateChartSizes(parentHeight: Int, smallPx: Int, middlePx: Int, largePx: Int) {
        weatherController.updateChartLayout(parentHeight, smallPx, middlePx, largePx)
    }

    override fun updateRainSliderSizes(
        parentHeight: Int,
        smallPx: Int,
        rainSmallPx: Int,
        rainMiddlePx: Int,
        rainLargePx: Int
    ) {
        weatherController.updateRainSliderLayout(parentHeight, smallPx, rainSmallPx, rainMiddlePx, rainLargePx)
    }

    /**
     * Nothing happens if the intent's layer already matches the mode. applyLayer starts the loads
     * while currentMode is still the old value, then selectLayer sets the new mode; the loaders'
     * callbacks set it again when they finish.
     */
    fun applyIntentLayer(intent: Intent?) {
        intent ?: return
        val layer = getLayerExtra(intent)
        if (currentMode == modeForLayer(layer)) return
        applyLayer(layer)
        selectLayer(layer)
    }

    /**
     * Typhoon launches use a fixed zoom of 3 and ignore the saved zoom. Lightning and all other
     * layers use the saved zoom, with 6 or 9 as the default.
     */
    override fun applyIntentLocation(intent: Intent?) {
        intent ?: return
        val prefs = domainRegistry.preferences().weather()
        val zoomLevel = when (getLayerExtra(intent)) {
            WeatherLayer.keys.typhoon() ->
                INITIAL_ZOOM_LEVEL_TYPHOON
            WeatherLayer.keys.lightning() ->
                prefs.getZoomLevel(INITIAL_ZOOM_LEVEL_LIGHTNING)
            else ->
                prefs.getZoomLevel(INITIAL_ZOOM_LEVEL_RAIN)
        }
        view.setInitialLocation(zoomLevel, getLocationExtra(intent))
    }

    /**
     * The typhoon layer is loaded for every layer, while the others load only for their own key.
     * Playback enablement is computed right away from state that may not be loaded yet. Wind falls
     * back to rain when EGL is unavailable.
     */
    fun applyLayer(layer: String) {
        if (layer == WeatherLayer.keys.rain()) loadRainLayer()
        view.setPlaybackEnabled(isModeAvailable(currentMode))
        if (layer == WeatherLayer.keys.rainSnow()) loadRainSnowLayer()
        if (RadarTestFlags.MOCK_TYPHOON) {
            setTyphoonLayer(RadarTestFlags.mapTyphoonMock)
        } else {
            loadTyphoonLayer()
        }
        if (RadarTestFlags.MOCK_LIGHTNING) {
            setLightningLayer(RadarTestFlags.mapLightningMock)
        } else if (layer == WeatherLayer.keys.lightning()) {
            loadLightningLayer()
        }
        if (layer == WeatherLayer.keys.wind()) {
            if (canUseEGL) loadWindLayer() else loadRainLayer()
        }
    }

    /**
     * Only typhoon course needs work here. It resets the overview flag so the camera moves once,
     * then loads the course. The data-driven modes are switched by their own loaders.
     */
    override fun selectLayer(layer: String) {
        currentMode = modeForLayer(layer)
        when (currentMode) {
            RadarMode.RAIN -> {
                // do nothing
            }
            RadarMode.TYPHOON_COURSE -> {
                entireShown = false
                loadTyphoonCourse()
            }
            RadarMode.RAIN_SNOW -> {
                // do nothing
            }
            RadarMode.LIGHTNING -> {
                // do nothing
            }
            RadarMode.WIND -> {
                // do nothing
            }
            else -> loadRainLayer()
        }
    }

    /**
     * Outside rain mode, both next lookups are made immediate and only the panel is refreshed.
     * Coordinates are rounded to three decimals for comparison and requests, but the range check
     * uses the raw values.
     */
    private fun onMapMoved(latitude: Double, longitude: Double, isForce: Boolean = false, isClickedLocationTime: Boolean = false) {
        if (currentMode != RadarMode.RAIN) {
            rainFetchImmediate = true
            addressFetchImmediate = true
            weatherController.refreshPanel()
            return
        }
        val lat = (Math.rint(latitude * 1000) / 1000)
        val lon = (Math.rint(longitude * 1000) / 1000)
        val minLat = 20.425278
        val maxLat = 45.557222
        val minLon = 122.9325
        val maxLon = 153.986667
        // Outside this fixed box, pending lookups are dropped and the panel shows out-of-range.
        // The point is still recorded, so later forced refreshes reuse it.
        if (latitude < minLat || latitude > maxLat || longitude < minLon || longitude > maxLon) {
            compositeDisposable.remove(radarDisposable)
            compositeDisposable.remove(addressDisposable)
            weatherController.refreshPanel()
            weatherController.showOutOfRange()
            weatherController.hideRainStops()
            view.setPlaybackEnabled(isModeAvailable(currentMode))
            lastRequestLat = lat
            lastRequestLon = lon
            return
        }
        // A forced call makes the rain lookup immediate and bypasses the repeat check. Otherwise
        // the same point is skipped only while the map is not ready. fetchAddress gets the raw
        // coordinates and rounds them itself.
        if (isForce) rainFetchImmediate = true
        val isSamePoint = !isForce && (lat == lastRequestLat && lon == lastRequestLon && !view.isMapReady())
        if (isSamePoint) return
        Logger.instance.log("FullYam:rainFallStop: mapMovedAction(Request). lat=$lat, lon=$lon")
        lastRequestLat = lat
        lastRequestLon = lon
        fetchRainFallStop(lat, lon)
        fetchAddress(latitude, longitude, isClickedLocationTime)
    }

    /**
     * Like fetchAddress, this keeps only the newest handle and delays 500 ms after the first
     * request. A failure is shown as RainFallStop.createEmpty().
     */
    fun fetchRainFallStop(lat: Double, lon: Double) {
        weatherController.beginRainFetch()
        compositeDisposable.remove(radarDisposable)
        val single = weatherService.fetchRainFallStop(lat, lon)
            .delay(if (rainFetchImmediate) 0L else 500L, TimeUnit.MILLISECONDS)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
        val handle = single.subscribe(
            { showRainFallStop(it) },
            { showRainFallStop(RainFallStop.createEmpty()) }
        )
        radarDisposable = handle
        compositeDisposable.add(handle)
        rainFetchImmediate = false
    }

    /**
     * Lets the typhoon controller read and set the overview flag that setTyphoonLayer and
     * selectLayer also use.
     */
    fun setEntireShown(value: Boolean) {
        entireShown = value
    }

    fun isEntireShown(): Boolean = entireShown

    override fun setNoticeEnabled(isSelected: Boolean) {
        domainRegistry.preferences().weather().setNoticeEnabled(isSelected)
    }

    override fun isNoticeEnabled(): Boolean = domainRegistry.preferences().weather().isNoticeEnabled()

    /**
     * The key must match the one read in restoreState; a null bundle leaves the flag unchanged.
     */
    override fun saveState(outState: Bundle) {
        outState.putBoolean("isShowingRadarTutorial", isShowingTutorial)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            isShowingTutorial = savedInstanceState.getBoolean("isShowingRadarTutorial")
        }
    }

    /**
     * Delegates to Mapbox's containment check with its boolean argument false, the value
     * selectWindModel relies on.
     */
    fun containsBounds(msmBounds: CoordinateBounds, mapBounds: CoordinateBounds): Boolean {
        return msmBounds.contains(mapBounds, false)
    }

    override fun onWebUrlClicked(url: String) {
        AnalysisLogger.logEvent(
            WeatherRadarScreen.ParamFactory.notice(url)
        )
    }

    /**
     * Gap between the bottom of the location text and the top of the play button, never negative.
     * Example: y 400, height 60 → bottom 460; top 500 gives 40, top 450 gives 0.
     */
    override fun calculateControlOffset(playButtonTopY: Int, locationTextHeight: Int, locationTextY: Int): Int {
        val bottom = locationTextY + locationTextHeight
        return if (playButtonTopY > bottom) playButtonTopY - bottom else 0
    }

    /**
     * The screen's entry point each time a layer opens. It records the source and marks the intro
     * as seen for some sources and layers. It then sends the screen view and impressions,
     * refreshes address and rain data, restarts location, loads notices and checks tutorials, in
     * that order.
     */
    override fun onLayerOpened(layer: String, pageFrom: String?, isShowNavLink: Boolean) {
        if (pageFrom != null) {
            serviceLogger.screen().sourceRef = pageFrom
            when (pageFrom) {
                "notice" -> domainRegistry.preferences().weather().setIntroShown(true)
                "homentc" -> domainRegistry.preferences().weather().setIntroShown(true)
                "push" -> domainRegistry.preferences().weather().setIntroShown(true)
                else -> Unit
            }
        }
        // Opening any non-rain layer also counts as having seen the intro, so checkTutorial will
        // not show it.
        if (layer == WeatherLayer.keys.typhoon() ||
            layer == WeatherLayer.keys.rainSnow() ||
            layer == WeatherLayer.keys.lightning() ||
            layer == WeatherLayer.keys.wind()) {
            domainRegistry.preferences().weather().setIntroShown(true)
        }
        serviceLogger.screen().mapMode = layer
        serviceLogger.sendScreen()
        serviceLogger.logService(serviceLogger.screen().serviceClicks.rainLayer())
        serviceLogger.logService(serviceLogger.screen().serviceClicks.layerMenu())
        if (view.hasTyphoonBadge()) {
            serviceLogger.logService(serviceLogger.screen().serviceClicks.typhoonObservation())
        }
        if (view.hasRainBadge()) {
            serviceLogger.logService(serviceLogger.screen().serviceClicks.rainSnowNotice())
        }
        if (view.hasRainSnowBadge()) {
            serviceLogger.logService(serviceLogger.screen().serviceClicks.rainSnowNotice())
        }
        if (view.hasLightningBadge()) {
            serviceLogger.logService(serviceLogger.screen().serviceClicks.lightningTab())
        }
        if (view.hasWindBadge()) {
            serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windNotice())
        }
        // Impressions follow the mode: time-control items for the slider modes, typhoon items for
        // both typhoon modes, and wind items for wind.
        when (currentMode) {
            RadarMode.RAIN, RadarMode.RAIN_SNOW, RadarMode.LIGHTNING -> {
                serviceLogger.logService(serviceLogger.screen().serviceClicks.legend())
                if (weatherController.isPlaying()) {
                    serviceLogger.logService(serviceLogger.screen().serviceClicks.play())
                } else {
                    serviceLogger.logService(serviceLogger.screen().serviceClicks.pause())
                }
                serviceLogger.logService(serviceLogger.screen().serviceClicks.timeSlider())
                serviceLogger.logService(serviceLogger.screen().serviceClicks.layerPanel())
                serviceLogger.logService(serviceLogger.screen().serviceClicks.timeStep())
                serviceLogger.logService(serviceLogger.screen().serviceClicks.timeBar())
            }
            RadarMode.TYPHOON_COURSE, RadarMode.TYPHOON_WEBVIEW -> {
                serviceLogger.logService(serviceLogger.screen().serviceClicks.typhoonCourse())
                serviceLogger.logService(serviceLogger.screen().serviceClicks.typhoonWeb())
                serviceLogger.logService(serviceLogger.screen().serviceClicks.layerPanel())
                serviceLogger.logService(serviceLogger.screen().serviceClicks.timeStep())
                serviceLogger.logService(serviceLogger.screen().serviceClicks.timeBar())
            }
            RadarMode.WIND -> {
                serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windTab())
                if (view.isWindSliderFull()) {
                    serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windSliderFull())
                } else {
                    serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windSliderHalf())
                }
                serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windZoomIn())
                serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windZoomOut())
                serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windSlider())
                serviceLogger.logWindService(serviceLogger.screen().serviceClicks.windTime())
            }
        }
        domainRegistry.userActionLogger().log(
            UserActionLogBuilder(domainRegistry)
                .setSlk("detail-zmradar")
                .build()
        )
        // Clearing the stored address latitude keeps the next fetchAddress from matching the
        // previous point. The forced onMapMoved then re-requests both lookups immediately at the
        // last request point.
        if (weatherController.isAddressShown()) {
            lastAddressLat = 0.0
            addressFetchImmediate = true
            onMapMoved(lastRequestLat, lastRequestLon, true)
        }
        // Returning from settings restarts location tracking once. Otherwise location is requested
        // without a dialog and without moving the camera.
        if (pendingSettingsReturn) {
            refreshLocationMode()
            pendingSettingsReturn = false
        } else {
            requestLocationUpdate(false, false)
        }
        locationController.resume()
        locationController.updateUi()
        loadWeatherNotice()
        view.setNavLinkVisible(isShowNavLink)
        if (isShowNavLink) {
            serviceLogger.logService(serviceLogger.screen().serviceClicks.navLink())
        }
        // Tutorials come last so that notices, location and logging are set before any overlay
        // appears.
        checkTutorial()
        showSnowTutorial()
    }

    /**
     * Same follow rule as requestLocationUpdate: only rain and wind follow the user.
     */
    override fun refreshLocationMode() {
        val mode = currentMode
        val isFollow = (mode == RadarMode.RAIN || mode == RadarMode.WIND)
        locationController.startLocation(isFollow)
    }

    /**
     * Reloads data for the slider modes; rain reloads only when location is on, and the typhoon
     * and wind modes are not reloaded. Slider modes force fresh lookups at the last point, and the
     * slider returns to "now".
     */
    override fun onResumeLayer() {
        serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.resumed())
        when (currentMode) {
            RadarMode.RAIN -> if (DeviceStateChecker.isLocationEnabled(context)) {
                loadRainLayer()
            }
            RadarMode.RAIN_SNOW -> loadRainSnowLayer()
            RadarMode.LIGHTNING -> loadLightningLayer()
            else -> Unit
        }
        if (currentMode.hasSlider) {
            onMapMoved(lastRequestLat, lastRequestLon, true, true)
        }
        weatherController.updateMode(currentMode)
        weatherController.setSliderProgress(currentMode.currentTimeProgress)
    }

    /**
     * An unavailable mode shows its error and ignores the change. On pause, a slider at or past
     * the end goes back to "now"; otherwise it steps one forward. In rain, 37 → 38 equals the
     * maximum and returns early, while 20 → 21 goes on to updateSliderState.
     */
    override fun onPlaybackChanged(progress: Int, isPlaying: Boolean) {
        if (!isModeAvailable(currentMode)) {
            view.showError(currentMode.errorMessageId)
            return
        }
        if (isPlaying) {
            serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.playing())
            serviceLogger.logService(serviceLogger.screen().serviceClicks.pause())
            weatherController.updateMode(currentMode)
        } else {
            serviceLogger.logBeacon(serviceLogger.screen().beaconClicks.paused())
            serviceLogger.logService(serviceLogger.screen().serviceClicks.play())
            if (progress >= currentMode.maxProgress) {
                weatherController.setSliderProgress(currentMode.currentTimeProgress)
            } else {
                weatherController.setSliderProgress(progress + 1)
                if (progress + 1 == currentMode.maxProgress) return
            }
            weatherController.updateSliderState(currentMode)
        }
    }

    /**
     * The bottom sheet and wind slider are made opposite: an expanded sheet becomes opaque and
     * hides the wind slider, while a collapsed one becomes transparent and shows it.
     */
    override fun toggleRadarVisibility() {
        if (view.isBottomSheetExpanded()) {
            view.setBottomSheetAlpha(1f)
            view.setWindSliderAlpha(0f, false)
        } else {
            view.setBottomSheetAlpha(0f)
            view.setWindSliderAlpha(1f, true)
        }
    }

    /**
     * Each mode carries its "now" slider position, last slider position, whether time slider
     * refreshes apply, and the error text shown when it is unavailable. For example, RAIN puts now
     * at 12 of 0..38, while LIGHTNING and WIND put it at 6 of 0..12.
     */
    enum class RadarMode(
        val currentTimeProgress: Int,
        val maxProgress: Int,
        val hasSlider: Boolean,
        val errorMessageId: Int
    ) {
        RAIN(
            RAIN_PROGRESS_CURRENT_HOUR_ZOOM,
            RAIN_PROGRESS_MAX,
            true,
            R.string.weather_radar_mode_web_error),
        RAIN_SNOW(
            RAIN_SNOW_PROGRESS_CURRENT_HOUR_ZOOM,
            RAIN_SNOW_PROGRESS_MAX,
            true,
            R.string.weather_radar_mode_rain_snow_error),
        TYPHOON_COURSE(
            12,
            38,
            false,
            R.string.weather_radar_mode_web_error),
        TYPHOON_WEBVIEW(
            12,
            38,
            false,
            R.string.weather_radar_mode_web_error),
        LIGHTNING(
            LIGHTNING_PROGRESS_CURRENT_HOUR_ZOOM,
            12,
            true,
            R.string.weather_radar_mode_lightning_error),
        WIND(
            6,
            12,
            true,
            R.string.weather_radar_error_no_wind_notice);

        /**
         * Covers both typhoon variants; setTyphoonLayer uses it to decide whether the course is
         * drawn and the overview shown.
         */
        val isTyphoon: Boolean
            get() = this == TYPHOON_COURSE || this == TYPHOON_WEBVIEW
    }
}
