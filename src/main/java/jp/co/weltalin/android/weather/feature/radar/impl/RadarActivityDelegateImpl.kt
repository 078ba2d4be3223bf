/*
 * Drives the radar map screen for a host AppCompatActivity. onCreate inflates the layout, sets the
 * Mapbox token, picks the starting mode and camera, and connects buttons, window insets and many
 * Flow collectors from RadarViewModel and the per-mode view models to the views. Mode changes flow
 * in one direction: clicks, status updates and new requests call requestMode, and the modeRequests
 * flow then updates the title, switch selection, messages, markers and typhoon zoom. The mutable
 * fields radarStatus, forceModeAvailable and displayTyphoon are shared by resolveMode, loadData
 * and those collectors. The lateinit helpers must be created in onCreate's order before any
 * collector or listener reads them, and the state written by onSaveInstanceState is read back by
 * requestInitialMode, restoreDisplayTyphoon and setUpMapbox.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.feature.common.ui.EventCollector
import jp.co.weltalin.android.weather.feature.common.ui.LifecycleCollector
import jp.co.weltalin.android.weather.feature.common.ui.TextColors
import jp.co.weltalin.android.weather.feature.common.ui.ThemeUtils
import jp.co.weltalin.android.weather.feature.common.ui.UiTasks

import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.feature.radar.databinding.RainbandMessageBinding

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.mapbox.common.MapboxOptions
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.WindModeSupport
import jp.co.weltalin.android.weather.feature.common.ui.SpaceItemDecoration
import jp.co.weltalin.android.weather.feature.common.di.DependencyAccessor
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.feature.common.config.MapboxConfig
import jp.co.weltalin.android.weather.feature.common.config.MapboxConfigProvider
import jp.co.weltalin.android.weather.core.radar.status.RadarStatus
import jp.co.weltalin.android.weather.feature.common.ui.ToastUtil
import jp.co.weltalin.android.weather.feature.common.router.UrlRouter
import jp.co.weltalin.android.weather.feature.common.router.UrlRouterProvider

import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.common.R
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.permission.location.LocationPermissionRequester
import jp.co.weltalin.android.weather.feature.permission.location.LocationSourceDialog
import jp.co.weltalin.android.weather.feature.permission.location.Locations
import jp.co.weltalin.android.weather.feature.radar.PrefetchRequest
import jp.co.weltalin.android.weather.feature.radar.RadarActivityDelegate
import jp.co.weltalin.android.weather.feature.radar.RadarPoint
import jp.co.weltalin.android.weather.feature.radar.impl.dialog.MapboxInfoDialog
import jp.co.weltalin.android.weather.feature.radar.impl.dialog.TelemetryLicenseDialog
import jp.co.weltalin.android.weather.feature.radar.impl.dialog.TelemetryOptOutDialog
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.MapTelemetry
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.MapboxManager
import jp.co.weltalin.android.weather.feature.radar.impl.mode.LightningViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainModeDataSource
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainSnowViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.SnowDepthViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.TyphoonViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.WindViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.share.ShareRadar
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.ActionSheetManager
import jp.co.weltalin.android.weather.feature.radar.impl.tutorial.RadarTutorialView
import jp.co.weltalin.android.weather.feature.radar.R as RadarR

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * レーダーActivityの画面ロジック実装。
 */
class RadarActivityDelegateImpl(
    private val activity: AppCompatActivity,
    private val loginStateStream: Flow<Boolean>,
    private val defaultCenterSupplier: suspend () -> RadarPoint?,
    private val openKizashiPost: ((RadarMode) -> Unit)?,
    private val openWeatherArea: (GeolocationAddress) -> Unit
) : RadarActivityDelegate {
    /**
     * The Bundle keys are written in onSaveInstanceState and read back during onCreate.
     * REQUEST_TELEMETRY is the request key given to the license and info dialogs and to the
     * opt-out result listener. The default coordinates are the last fallback in selectCenterPoint.
     */
    companion object {
        private const val KEY_RADAR_MODE = "KEY_RADAR_MODE"
        private const val KEY_DISPLAY_TYPHOON = "KEY_DISPLAY_TYPHOON"
        private const val KEY_CAMERA_OPTIONS = "KEY_CAMERA_OPTIONS"
        private const val REQUEST_TELEMETRY = "RadarActivity:REQUEST_TELEMETRY"
        private const val DEFAULT_LATITUDE = 35.681382
        private const val DEFAULT_LONGITUDE = 139.766084
    }

    /**
     * Assigned in onCreate before any setUp call. Every helper and collector reaches the views
     * through it, so none of them may run earlier.
     */
    private lateinit var binding: ActivityRadarBinding

    /**
     * Looked up only when mapStateProvider or mapboxConfig is first read. The first such read is
     * the access token assignment at the start of onCreate.
     */
    private val dependencies: RadarDependencies by lazy {
        DependencyAccessor.get(activity, RadarDependencies::class.java)
    }
    /**
     * Opens the link url of a status banner in setUpReloadObserver.
     */
    private val mapStateProvider: UrlRouter by lazy { dependencies.urlRouter() }
    private val mapboxConfig: MapboxConfig by lazy { dependencies.mapboxConfig() }
    /**
     * Starts disabled, so back navigation works normally. setUpActionSheet enables it only while
     * fullscreenEvents reports true, and then back collapses the action sheet instead of leaving
     * the screen. It reads actionSheetManager, which exists only once setUpActionSheet has run.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            actionSheetManager.animateToMinimum()
        }
    }
    /**
     * Built together with the delegate, registered in setUpMapLocation and requested from the
     * location button. Its callback runs finePermissionRequesterAction in a coroutine on the
     * activity's lifecycle scope.
     */
    private val finePermissionRequester = LocationPermissionRequester.create(
        activity,
        "RadarActivity:REQUEST_FINE_LOCATION"
    ) {
        activity.lifecycleScope.launch {
            finePermissionRequesterAction(this@RadarActivityDelegateImpl)
        }
    }

    /**
     * Runs the delayed tutorial on the main thread. onDestroy removes every pending callback, so
     * showTutorial cannot fire after the screen is gone.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Every view model comes from the activity's ViewModelStore, so it outlives configuration
     * changes while this delegate and its views are rebuilt.
     */
    private val radarViewModel: RadarViewModel by activity.viewModels()

    /**
     * Gives code in the same module access to the shared RadarViewModel instance.
     */
    internal fun getRadarViewModel(): RadarViewModel = radarViewModel

    private val rainViewModel: RainViewModel by activity.viewModels()

    private val typhoonViewModel: TyphoonViewModel by activity.viewModels()

    private val windViewModel: WindViewModel by activity.viewModels()

    private val lightningViewModel: LightningViewModel by activity.viewModels()

    private val rainSnowViewModel: RainSnowViewModel by activity.viewModels()

    private val snowDepthViewModel: SnowDepthViewModel by activity.viewModels()

    /**
     * RadarLogger is obtained the same way, so its stored mode and referrer also survive
     * recreation.
     */
    private val radarLogger: RadarLogger by activity.viewModels()

    /**
     * The next five fields are created in setUpActionSheet, setUpModeSwitch, setUpMapTime,
     * setUpMapbox and setUpClickListeners. Reading any of them before its setUp call throws.
     */
    private lateinit var actionSheetManager: ActionSheetManager
    private lateinit var modeSwitchAdapter: ModeSwitchAdapter
    private lateinit var mapTimePresenter: MapTimePresenter
    private lateinit var mapboxManager: MapboxManager
    private lateinit var legendManager: LegendManager
    /**
     * Stays null until the rainband popup first has to be visible, and is inflated only once.
     */
    private var rainbandPopup: RainbandMessageBinding? = null
    /**
     * Holds the latest system bar insets seen by the decor view listener. It is Insets.NONE until
     * the first inset pass and is handed to RadarTutorialView.start.
     */
    private var systemInsets: Insets = Insets.NONE

    /**
     * Cleared by the first onResume, so only later resumes count a page view in loadData.
     */
    private var isFirstResume = true
    /**
     * Prevents a second share from starting while an earlier ShareRadar.share is still suspended.
     */
    private var isSharing = false
    /**
     * Keeps its initial value until statusEvents emits. resolveMode, loadData and the mode switch
     * read whatever value is current when they run.
     */
    private var radarStatus = RadarStatus.initial()
    /**
     * While true, entering typhoon mode fits the camera to the visible area. A successful fit
     * clears it, saved state restores it, and onNewRequest sets it back to true.
     */
    private var displayTyphoon = true
    /**
     * Set when the start mode is RAIN_SNOW or SNOW_DEPTH. It keeps those modes resolvable and
     * loaded even while radarStatus does not mark them available.
     */
    private var forceModeAvailable = false


    /**
     * The steps run in a fixed order. The binding must exist before insets and every setUp call.
     * requestInitialMode must set forceModeAvailable before setUpModeSwitch reads it.
     * setUpModeSwitch must create the adapter before setUpRadarStatus and setUpObserver use it.
     * setUpActionSheet must run before the lifecycle observer below can pause the sheet.
     */
    override fun onCreate(savedInstanceState: Bundle?, request: PrefetchRequest) {
        // エッジツーエッジ表示にする
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)

        // The token is set before the layout holding the map view is inflated below.
        MapboxOptions.accessToken = mapboxConfig.accessToken
        // Runs before the wind support checks made later in onCreate by resolveMode,
        // setUpModeSwitch and setUpRadarStatus.
        WindModeSupport.prepare()

        // アクティビティを表示
        binding = ActivityRadarBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        // Installed right after setContentView, so both inset listeners are in place for the first
        // inset dispatch.
        setUpWindowInsets()

        // ViewModel 初期化
        radarViewModel.applyRequest(request, savedInstanceState)
        // Read after applyRequest, so it reflects the incoming request.
        val mapStatus = radarViewModel.mapStatus()
        radarLogger.setReferrer(mapStatus.referrer.orEmpty())

        // マップレーダーモード
        requestInitialMode(savedInstanceState)
        // Also creates mapboxManager, which typhoon zoom, sharing and onSaveInstanceState depend
        // on.
        setUpMapbox(binding.mapView.getMapboxMap(), savedInstanceState)
        setUpModeSwitch()
        setUpRadarStatus()
        setUpClickListeners()
        setUpMapLocation()
        setUpActionSheet()
        setUpMapTime()
        setUpObserver()
        restoreDisplayTyphoon(savedInstanceState)
        setUpTelemetry()
        setUpLifecycleObserver()

        // アクティビティライフサイクル
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Stores the live camera zoom each time the screen is left.
            override fun onPause(owner: LifecycleOwner) {
                actionSheetManager.onPause()
                radarViewModel.saveZoomLevel(binding.mapView.getMapboxMap().getCameraState().getZoom())
            }

            // withPvCount is false only on the first resume, which directly follows onCreate.
            // Every resume reloads all layer data and then refreshes the view model.
            override fun onResume(owner: LifecycleOwner) {
                // 初回以外は PV を計測する
                loadData(withPvCount = !isFirstResume)
                isFirstResume = false
                radarViewModel.refresh()
            }

            override fun onStop(owner: LifecycleOwner) {
                radarLogger.logRadarZoom(binding.mapView.getMapboxMap().getCameraState().getZoom())
            }

            // A null token removes every pending tutorial callback from mainHandler.
            override fun onDestroy(owner: LifecycleOwner) {
                mainHandler.removeCallbacksAndMessages(null)
            }
        })

        // Runs only on a fresh start, because a recreated screen restores its saved camera
        // instead. Typhoon mode is excluded, leaving the camera to zoomOnTyphoonEntire.
        if (savedInstanceState == null && request.mode != RadarMode.TYPHOON && request.isCurrentLocationRequested) {
            radarViewModel.requestGoCurrentLocation()
        }
        prefetchRequest(savedInstanceState, request)
    }

    /**
     * チュートリアル
     */
    private fun prepareTutorial() {
        // Waits for one styles emission, then schedules showTutorial on mainHandler one second
        // later. showTutorial calls this again to re-arm the wait while a telemetry dialog is
        // open.
        EventCollector.collectOnce(radarViewModel.styles(), activity) {
            mainHandler.postDelayed({ showTutorial() }, 1000)
        }
    }

    private fun setUpCenterMarker() {
        // combine recomputes whenever either flow emits. The marker is shown only for a
        // non-typhoon mode together with a MATCH_CENTER state: RAIN with PERMITTED_FINE gives
        // GONE, and WIND with MATCH_CENTER_COARSE gives VISIBLE.
        LifecycleCollector.collect(
            combine(
                radarViewModel.mapLocationStates(),
                radarViewModel.modeRequests()
            ) { mapType, mode ->
                when (mode) {
                    RadarMode.TYPHOON -> View.GONE
                    RadarMode.RAIN,
                    RadarMode.WIND,
                    RadarMode.LIGHTNING,
                    RadarMode.RAIN_SNOW,
                    RadarMode.SNOW_DEPTH -> when (mapType) {
                        RadarViewModel.MapLocationState.MATCH_CENTER_FINE,
                        RadarViewModel.MapLocationState.MATCH_CENTER_COARSE -> View.VISIBLE
                        RadarViewModel.MapLocationState.PERMITTED_FINE,
                        RadarViewModel.MapLocationState.PERMITTED_COARSE,
                        RadarViewModel.MapLocationState.NO_PERMISSION -> View.GONE
                    }
                }
            },
            activity
        ) { visibility ->
            binding.centerMarker.visibility = visibility
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun setUpFailToLoadMapObserver() {
        // transformLatest cancels the previous mode's emitFailToLoad when the mode changes, so
        // only the current mode's error state arrives as a mode and error flag pair.
        LifecycleCollector.collect(
            radarViewModel.modeRequests().transformLatest { mode -> emitFailToLoad(this@RadarActivityDelegateImpl, mode) },
            activity
        ) { (mode, hasError) ->
            binding.failToLoadMapModule.visibility = if (hasError) View.VISIBLE else View.GONE
            // The message text follows the mode the error belongs to. TYPHOON falls into the else
            // branch.
            val resId = when (mode) {
                RadarMode.RAIN -> RadarR.string.H
                RadarMode.WIND -> RadarR.string.K
                RadarMode.LIGHTNING -> RadarR.string.F
                RadarMode.RAIN_SNOW -> RadarR.string.I
                RadarMode.SNOW_DEPTH -> RadarR.string.J
                else -> RadarR.string.E
            }
            binding.failToLoadMapModule.setText(resId)
        }
    }

    private fun setUpLifecycleObserver() {
        // Location updates run only while resumed and only with some location permission. Checking
        // on every resume picks up a permission granted or revoked outside the app.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                if (Locations.hasAnyLocationPermission(activity)) {
                    radarViewModel.startLocationUpdates()
                } else {
                    radarViewModel.stopLocationUpdates()
                }
            }

            override fun onPause(owner: LifecycleOwner) {
                radarViewModel.stopLocationUpdates()
            }
        })
    }

    private fun setUpLoginObserver() {
        // Each login state emission restyles the post button. true uses drawable e with the n
        // color for both icon and text, and false uses drawable f with the p color. Whether the
        // button shows at all is decided in setUpClickListeners.
        LifecycleCollector.collect(loginStateStream, activity) { visibility ->
            binding.run {
                if (visibility) {
                    kizashiPost.setIconResource(R.drawable.e)
                    val colorInt = ThemeUtils.getColor(activity, R.attr.n)
                    kizashiPost.iconTint = ColorStateList.valueOf(colorInt)
                    kizashiPost.setTextColor(colorInt)
                } else {
                    kizashiPost.setIconResource(R.drawable.f)
                    kizashiPost.iconTint = ColorStateList.valueOf(ThemeUtils.getColor(activity, R.attr.p))
                    TextColors.setTextColorAttr(kizashiPost, R.attr.p)
                }
            }
        }
    }

    /**
     * The badge fetch starts before the adapter exists, and its results reach the adapter through
     * noticeEvents below.
     */
    private fun setUpModeSwitch() {
        radarViewModel.fetchRadarBadge()

        // スイッチ
        binding.modeSwitch.run {
            itemAnimator = null
            visibility = View.INVISIBLE
            addItemDecoration(SpaceItemDecoration(activity.resources.getDimensionPixelSize(R.dimen.b)))
        }
        // A tap reports the frame click first, then switches or reloads the mode in
        // onModeSwitchClicked, and finally records the mode as experienced.
        modeSwitchAdapter = ModeSwitchAdapter(activity) { mode, description ->
            radarViewModel.onMapFrameClicked(mode, description)
            onModeSwitchClicked(mode)
            radarViewModel.experienceMode(mode)
        }
        // isSupported suspends, so the wind label is set inside a coroutine using whatever
        // radarStatus holds at that moment. setUpRadarStatus sets availability again on each
        // status emission.
        activity.lifecycleScope.launch {
            val enableNewLabel = WindModeSupport.isSupported() && radarStatus.isWindAvailable
            modeSwitchAdapter.setWindAvailable(enableNewLabel)
        }
        // Relies on requestInitialMode having run earlier in onCreate.
        if (forceModeAvailable) {
            modeSwitchAdapter.forceShowSnowModes()
        }
        LifecycleCollector.collect(
            radarViewModel.noticeEvents(),
            activity
        ) { items ->
            modeSwitchAdapter.submitItems(items)
        }
        // The adapter is attached only after its availability, forced modes and item collection
        // are set up.
        binding.modeSwitch.adapter = modeSwitchAdapter
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun setUpMapTime() {
        mapTimePresenter = MapTimePresenter(binding)
        // transformLatest restarts emitMapTime for each new mode, dropping the previous mode's
        // time stream before MapTimePresenter is updated.
        LifecycleCollector.collect(
            radarViewModel.modeRequests().transformLatest { mode -> emitMapTime(this@RadarActivityDelegateImpl, mode) },
            activity
        ) { time ->
            mapTimePresenter.update(time)
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun setUpModeMessageObserver() {
        // A new mode cancels the previous message transform. An empty message hides the module,
        // and any other message shows it with that text.
        LifecycleCollector.collect(
            radarViewModel.modeRequests().transformLatest(ModeMessageFlatMapTransform(this)::invoke),
            activity
        ) { message ->
            binding.modeMessageModule.visibility = if (message.isNotEmpty()) View.VISIBLE else View.GONE
            binding.modeMessageModule.text = message
        }
    }

    private fun setUpObserver() {
        // 台風情報の有無をモード切替に反映
        LifecycleCollector.collect(typhoonViewModel.observeDetail(), activity) {
            binding.modeSwitch.visibility = View.VISIBLE
            modeSwitchAdapter.setTyphoonActive(!it?.details.isNullOrEmpty())
        }
        // The only collector that applies a requested mode to the views.
        LifecycleCollector.collect(radarViewModel.modeRequests(), activity) { mode ->
            applyModeChange(mode)
        }
        // 再読み込みボタン
        LifecycleCollector.collect(
            combine(
                radarViewModel.modeRequests(),
                rainViewModel.failToLoadFlow()
            ) { mode, isReloadRequired ->
                mode == RadarMode.RAIN && isReloadRequired
            },
            activity
        ) { actionSheetVisible ->
            // 変化なしの場合
            if (binding.reloadButton.visibility == View.VISIBLE == actionSheetVisible) {
                return@collect
            }
            // Showing fades the button from alpha 0 to 1 after a 300 ms delay, while hiding takes
            // effect at once.
            if (actionSheetVisible) {
                binding.reloadButton.run {
                    alpha = 0f
                    visibility = View.VISIBLE
                    animate()
                        .alpha(1f)
                        .setStartDelay(300)
                        .start()
                }
            } else {
                binding.reloadButton.visibility = View.GONE
            }
        }
        // チュートリアル
        if (!radarViewModel.shouldShowHint()) {
            LifecycleCollector.collectOnce(
                radarViewModel.settingsFlow().map { it.isFinishedTutorial },
                activity
            ) { isShown ->
                if (!isShown) {
                    prepareTutorial()
                }
            }
        }
        // 地域の天気を開く
        EventCollector.collect(radarViewModel.addressEvents(), activity) { address ->
            openWeatherArea(address)
        }
        LifecycleCollector.collect(radarViewModel.experienceStates(), activity, ObserverStateHandler())
        // These helper collectors all start here, after the adapter and helpers they use exist.
        setUpReloadObserver()
        setUpLoginObserver()
        setUpFailToLoadMapObserver()
        setUpModeMessageObserver()
        setUpRainbandMessage()
        setUpCenterMarker()
    }

    private fun setUpTelemetry() {
        // The current telemetry state is read before any dialog opens, so the license dialog can
        // show it.
        val isTelemetryEnabled = MapTelemetry.isEnabled(binding.mapView)
        // 利用規約
        val settingsFlow = radarViewModel.settingsFlow()
        // The settings flag is read once. A finished license is recorded again through
        // setFinishedTelemetry, and an unfinished one opens the license dialog.
        LifecycleCollector.collectOnce(settingsFlow.map { it.isFinishedTelemetry }, activity) { acceptLicense ->
            if (acceptLicense) {
                radarViewModel.setFinishedTelemetry()
            } else {
                TelemetryLicenseDialog.show(activity, REQUEST_TELEMETRY, isTelemetryEnabled)
            }
        }
        // テレメトリ送信
        TelemetryOptOutDialog.setResultListener(activity, REQUEST_TELEMETRY) { isOptOut ->
            MapTelemetry.update(binding.mapView, isOptOut)
            showMessage(RadarR.string.Q)
        }
    }

    private fun setUpActionSheet() {
        actionSheetManager = ActionSheetManager(activity, binding)
        actionSheetManager.setUp()
        // The back callback tracks the sheet state, being enabled only while fullscreen is
        // reported.
        LifecycleCollector.collect(radarViewModel.fullscreenEvents(), activity) { actionSheetVisibility ->
            // 戻るボタンでアクションシートを閉じられるようにする
            backPressedCallback.isEnabled = actionSheetVisibility
        }
        activity.onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    private fun setUpMapLocation() {
        // Accuracy is emitted now and again on every resume, so the view model sees permission
        // changes made in system settings.
        radarViewModel.emitAccuracy(Locations.getAccuracy(activity))
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                radarViewModel.emitAccuracy(Locations.getAccuracy(activity))
            }
        })
        // MATCH_CENTER states show drawable b and PERMITTED states show drawable d, both tinted
        // with color n. NO_PERMISSION shows drawable c tinted with color p.
        LifecycleCollector.collect(radarViewModel.mapLocationStates(), activity) { configuration ->
            when (configuration) {
                RadarViewModel.MapLocationState.MATCH_CENTER_FINE,
                RadarViewModel.MapLocationState.MATCH_CENTER_COARSE -> {
                    binding.locationButton.setImageResource(R.drawable.b)
                    binding.locationButton.imageTintList = ColorStateList.valueOf(ThemeUtils.getColor(activity, R.attr.n))
                }
                RadarViewModel.MapLocationState.PERMITTED_FINE,
                RadarViewModel.MapLocationState.PERMITTED_COARSE -> {
                    binding.locationButton.setImageResource(R.drawable.d)
                    binding.locationButton.imageTintList =
                        ColorStateList.valueOf(ThemeUtils.getColor(activity, R.attr.n))
                }
                RadarViewModel.MapLocationState.NO_PERMISSION -> {
                    binding.locationButton.setImageResource(R.drawable.c)
                    binding.locationButton.imageTintList = ColorStateList.valueOf(ThemeUtils.getColor(activity, R.attr.p))
                }
            }
        }
        // 位置情報ボタン
        finePermissionRequester.register()
        binding.locationButton.setOnClickListener {
            // The checks run in order: with location services off, the source dialog opens. With
            // fine accuracy, the camera moves to the current location. Otherwise fine permission
            // is requested. The tap is logged in every case.
            when {
                !Locations.isLocationServiceEnabled(activity) -> {
                    LocationSourceDialog.show(activity)
                }
                Locations.getAccuracy(activity) == Locations.Accuracy.FINE -> {
                    // 既に権限があれば現在位置に移動
                    radarViewModel.sendGoCurrentLocation()
                }
                else -> {
                    finePermissionRequester.request()
                }
            }
            // ログ収集
            radarLogger.logLocationTap()
        }
    }

    private fun setUpClickListeners() {
        binding.run {
            // 戻る
            backButton.setOnClickListener {
                // Goes through the dispatcher, so an enabled backPressedCallback collapses the
                // action sheet instead of closing the screen.
                activity.onBackPressedDispatcher.onBackPressed()
                radarLogger.logNavClose()
            }
            zoomInButton.setOnClickListener {
                radarViewModel.requestZoomIn()
                radarLogger.logZmPlusTap()
            }
            zoomOutButton.setOnClickListener {
                radarViewModel.requestZoomOut()
                radarLogger.logZmMinusTap()
            }
            // キザシ投稿
            kizashiPost.isVisible = openKizashiPost != null
            kizashiPost.setOnClickListener {
                openKizashiPost?.invoke(radarViewModel.currentMode())
                radarLogger.logKizashiTap()
                radarViewModel.experiencedPostButton()
            }
            // Mapbox 情報
            infoButton.setOnClickListener {
                val isTelemetryEnabled = MapTelemetry.isEnabled(binding.mapView)
                // 風モードの場合は表示中の時刻を渡す
                val time = if (radarViewModel.lastRequestedMode() == RadarMode.WIND) {
                    windViewModel.currentSheetTimeMillis()
                } else {
                    null
                }
                MapboxInfoDialog.show(activity, REQUEST_TELEMETRY, isTelemetryEnabled, time)
                radarLogger.logUsageTap()
            }
            // Tapping the scrim collapses the sheet, the same as back while it is expanded.
            scrim.setOnClickListener {
                actionSheetManager.animateToMinimum()
            }
            // 共有
            shareMapButton.setOnClickListener {
                shareRadar(false)
                radarLogger.logNavShareTap()
            }
            shareFullscreenButton.setOnClickListener {
                shareRadar(true)
                radarLogger.logNavShareTap()
            }
            // 再読み込み
            reloadButton.setOnClickListener {
                reload()
                radarLogger.logZmRedrawTap()
            }
        }
        // Created and registered here, after the click listeners are in place.
        legendManager = LegendManager(activity, binding.legend)
        legendManager.register()
    }

    private fun setUpReloadObserver() {
        // An empty banner message hides the module. A url turns the banner into a link styled with
        // style b and background e that opens through the router. Without a url, it uses the plain
        // style and background and its click listener is cleared.
        LifecycleCollector.collect(radarViewModel.noticeFlowEvents(), activity) { statusMessageParam ->
            binding.radarModule.visibility = if (statusMessageParam.message.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.radarModule.text = statusMessageParam.message
            if (statusMessageParam.url.isNullOrEmpty()) {
                binding.radarModule.setTextAppearance(R.style.a)
                binding.radarModule.setBackgroundResource(RadarR.drawable.d)
                binding.radarModule.setOnClickListener(null)
            } else {
                binding.radarModule.setTextAppearance(R.style.b)
                binding.radarModule.setBackgroundResource(RadarR.drawable.e)
                binding.radarModule.setOnClickListener {
                    mapStateProvider.open(activity, statusMessageParam.url)
                }
            }
        }
    }

    private fun setUpRadarStatus() {
        // The fetch starts before collection begins. Each status is stored in radarStatus, then
        // updates the switch availability, where wind also needs device support.
        radarViewModel.fetchRadarStatus()

        LifecycleCollector.collect(radarViewModel.statusEvents(), activity) { status ->
            radarStatus = status
            val enableWindMode = status.isWindAvailable && WindModeSupport.isSupported()
            modeSwitchAdapter.setAvailability(
                enableWindMode,
                status.isRainSnowAvailable,
                status.isSnowDepthAvailable
            )
            // When the selected mode has become unavailable, the mode falls back to RAIN. For
            // example, SNOW_DEPTH with isSnowDepthAvailable false requests RAIN.
            // forceModeAvailable is not consulted here.
            val mode = radarViewModel.currentMode()
            // 選択中のモードが利用できなくなった場合は降水に戻す
            if (mode == RadarMode.RAIN_SNOW && !status.isRainSnowAvailable) {
                radarViewModel.requestMode(RadarMode.RAIN)
            }
            if (mode == RadarMode.SNOW_DEPTH && !status.isSnowDepthAvailable) {
                radarViewModel.requestMode(RadarMode.RAIN)
            }
            if (mode == RadarMode.WIND && !enableWindMode) {
                radarViewModel.requestMode(RadarMode.RAIN)
            }
        }
    }

    private fun setUpRainbandMessage() {
        // The popup is wanted only while enabled, in RAIN mode, and with non-null rainband
        // content.
        LifecycleCollector.collect(
            combine(
                radarViewModel.modeRequests(),
                radarViewModel.enabledEvents(),
                rainViewModel.getRainbandContentFlow()
            ) { mode, popupVisible, params ->
                popupVisible && mode == RadarMode.RAIN && params != null
            },
            activity
        ) { visibility ->
            if (rainbandPopup == null) {
                if (!visibility) {
                    return@collect
                }
                rainbandPopup = createRainbandPopupOf()
            }
            binding.rainbandMessage.visibility = if (visibility) View.VISIBLE else View.GONE
            if (visibility) {
                radarLogger.logRainbowCloseWithInfo()
            }
        }
    }

    private fun restoreDisplayTyphoon(savedInstanceState: Bundle?) {
        // A fresh start keeps the default true. On recreation, a missing key reads as false,
        // because Bundle.getBoolean defaults to false.
        if (savedInstanceState == null) {
            return
        }

        displayTyphoon = savedInstanceState.getBoolean(KEY_DISPLAY_TYPHOON)
    }

    private fun requestInitialMode(savedInstanceState: Bundle?) {
        // A saved mode takes precedence over the mode from the request.
        val modeRequested = if (savedInstanceState != null) {
            RadarMode.findByName(savedInstanceState.getString(KEY_RADAR_MODE))
        } else {
            radarViewModel.mapStatus().mode
        }
        // Before resolveMode can keep WIND, the wind support check and wind info must be ready, so
        // WIND resolves in a coroutine while every other mode resolves at once.
        if (modeRequested == RadarMode.WIND) {
            activity.lifecycleScope.launch {
                if (WindModeSupport.isSupported()) {
                    windViewModel.ensureWindInfo()
                }
                val modeToApply = resolveMode(
                    mode = modeRequested,
                    alternate = RadarMode.RAIN
                )
                applyMode(modeToApply)
            }
        } else {
            // Set before resolveMode runs, so an initial snow mode is kept even though radarStatus
            // is still the initial value.
            if (modeRequested == RadarMode.RAIN_SNOW || modeRequested == RadarMode.SNOW_DEPTH) {
                forceModeAvailable = true
            }
            val modeToApply = resolveMode(
                mode = modeRequested,
                alternate = RadarMode.RAIN
            )
            applyMode(modeToApply)
        }
    }

    private fun applyMode(mode: RadarMode) {
        // setMode is used only when nothing has been requested yet, so a later call cannot replace
        // the initial mode. The request itself always passes through resolveMode again.
        if (radarViewModel.lastRequestedMode() == null) {
            radarViewModel.setMode(mode)
        }
        applyModeToViewModel(mode)
    }

    private fun applyModeToViewModel(mode: RadarMode) {
        radarViewModel.requestMode(
            resolveMode(
                mode = mode,
                alternate = RadarMode.RAIN
            )
        )
    }

    /**
     * Picks alternate when the mode is unavailable. For example, RAIN_SNOW with
     * isRainSnowAvailable false and forceModeAvailable false gives alternate. RAIN, TYPHOON and
     * LIGHTNING are always returned unchanged.
     */
    private fun resolveMode(mode: RadarMode, alternate: RadarMode): RadarMode {
        return when {
            !radarStatus.isRainSnowAvailable && !forceModeAvailable && mode == RadarMode.RAIN_SNOW -> {
                // 雨雪モードが利用できない場合は代替モードにする
                alternate
            }
            !radarStatus.isSnowDepthAvailable && !forceModeAvailable && mode == RadarMode.SNOW_DEPTH -> {
                // 積雪深モードが利用できない場合は代替モードにする
                alternate
            }
            else -> {
                // This parses as (supported && wind available) || mode != WIND. So WIND is kept
                // only when supportedOrNull is exactly true and the status allows wind. A null
                // result, meaning support is not yet known, gives alternate.
                if (WindModeSupport.supportedOrNull() == true && radarStatus.isWindAvailable || mode != RadarMode.WIND) {
                    mode
                } else {
                    alternate
                }
            }
        }
    }

    /**
     * Skipped once the typhoon view has already been fitted, unless displayTyphoon was reset by
     * restore or by a new request.
     */
    private fun zoomOnTyphoonEntire() {
        if (!displayTyphoon) {
            return
        }
        activity.lifecycleScope.launch {
            // Waits for the first styles emission and the first typhoon detail, so fitting uses
            // loaded data.
            radarViewModel.styles().first()
            typhoonViewModel.observeDetail().first()
            // The mode is checked again on the UI thread, because the user may have left typhoon
            // mode while this was waiting. The flag is cleared only when the fit succeeds, so a
            // failed fit is retried on the next typhoon entry.
            UiTasks.post(activity) {
                if (radarViewModel.lastRequestedMode() != RadarMode.TYPHOON) {
                    return@post
                }
                // 台風全体表示
                if (mapboxManager.fitToVisibleArea()) {
                    displayTyphoon = false
                }
            }
        }
    }

    private fun onModeSwitchClicked(mode: RadarMode) {
        // Tapping the mode that is already selected reloads its data instead of switching.
        if (radarViewModel.currentMode() == mode) {
            reload()
            return
        }
        // Each mode logs its tap and makes sure its own data is loaded before the request is
        // resolved, with RAIN as the fallback.
        when (mode) {
            RadarMode.RAIN -> {
                radarLogger.logRainTap()
                rainViewModel.ensureLayerSet()
            }

            RadarMode.TYPHOON -> {
                radarLogger.logTyphoonTap()
            }

            RadarMode.WIND -> {
                radarLogger.logWindTap()
                windViewModel.ensureWindInfo()
            }

            RadarMode.LIGHTNING -> {
                radarLogger.logLightTap()
                lightningViewModel.fetchLayerSetIfNeeded()
            }

            RadarMode.RAIN_SNOW -> {
                radarLogger.logSfallTap()
                rainSnowViewModel.fetchLayerSetIfNeeded()
            }

            RadarMode.SNOW_DEPTH -> {
                radarLogger.logSnowdepthTap()
                snowDepthViewModel.fetchLayerSetIfMissing()
            }
        }
        applyModeToViewModel(mode)
    }

    private fun applyModeChange(mode: RadarMode) {
        // ログ送信
        radarLogger.updateMode(mode)
        radarLogger.logAreaEvents(
            radarViewModel.areaCode(),
            modeSwitchAdapter.switchState()
        )

        // モード設定変更
        modeSwitchAdapter.setSelectedMode(mode)
        // Only TYPHOON has a side effect, the fit to the whole area. Both when expressions are
        // exhaustive, so a new RadarMode requires entries here.
        when (mode) {
            RadarMode.RAIN -> Unit
            RadarMode.TYPHOON -> zoomOnTyphoonEntire()
            RadarMode.WIND -> Unit
            RadarMode.LIGHTNING -> Unit
            RadarMode.RAIN_SNOW -> Unit
            RadarMode.SNOW_DEPTH -> Unit
        }
        val modeTextRes = when (mode) {
            RadarMode.RAIN -> RadarR.string.l1
            RadarMode.TYPHOON -> RadarR.string.p1
            RadarMode.WIND -> RadarR.string.q1
            RadarMode.LIGHTNING -> RadarR.string.k1
            RadarMode.RAIN_SNOW -> RadarR.string.m1
            RadarMode.SNOW_DEPTH -> RadarR.string.n1
        }
        binding.title.setText(modeTextRes)
    }

    private fun prefetchRequest(savedInstanceState: Bundle?, request: PrefetchRequest) {
        // Runs only on a fresh start, and only once a mode has been requested. If the wind
        // coroutine in requestInitialMode has not yet requested a mode, nothing is prefetched.
        if (savedInstanceState != null) {
            return
        }
        val mode = radarViewModel.lastRequestedMode() ?: return
        activity.lifecycleScope.launch {
            prefetchRequestAction(this@RadarActivityDelegateImpl, request, mode)
        }
    }

    override fun onNewRequest(request: PrefetchRequest) {
        // Reapplies an incoming request to a screen that is already open, updating the referrer
        // the same way onCreate does.
        radarViewModel.applyRequest(request)

        val mapStatus = radarViewModel.mapStatus()
        radarLogger.setReferrer(mapStatus.referrer.orEmpty())

        // Non-typhoon requests that carry a center move the camera to it. The zoom may be null, in
        // which case the builder receives no zoom value.
        if (mapStatus.mode != RadarMode.TYPHOON) {
            mapStatus.center?.let { point ->
                val cameraOptions = CameraOptions
                    .Builder()
                    .center(point)
                    .zoom(mapStatus.zoom)
                    .build()
                radarViewModel.emitCameraOptions(cameraOptions)
            }
        }
        applyModeToViewModel(
            mode = mapStatus.mode
        )

        // A new request allows the next typhoon entry to fit the view again.
        displayTyphoon = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The camera is synced first, so lastCameraOptions holds the camera the user is viewing,
        // and setUpMapbox reads it back after recreation.
        mapboxManager.syncCameraToViewModel()
        outState.putString(KEY_RADAR_MODE, radarViewModel.currentMode().name)
        outState.putBoolean(KEY_DISPLAY_TYPHOON, displayTyphoon)
        outState.putSerializable(KEY_CAMERA_OPTIONS, radarViewModel.lastCameraOptions())
    }

    private fun setUpMapbox(mapboxMap: MapboxMap, savedInstanceState: Bundle?) {
        val cameraOptionsSaved: CameraOptions? = if (savedInstanceState != null) {
            // A missing or unreadable entry makes the cast or lookup throw, and getOrNull turns
            // that into null. API 33 and later use the typed getSerializable.
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getSerializable(
                        KEY_CAMERA_OPTIONS,
                        CameraOptions::class.java
                    )
                } else {
                    @Suppress("DEPRECATION") savedInstanceState.getSerializable(
                        KEY_CAMERA_OPTIONS
                    ) as CameraOptions
                }
            }.getOrNull()
        } else {
            null
        }
        // A restored camera is applied at once. Otherwise the camera is built in a coroutine,
        // because the center and zoom may need suspending lookups.
        if (cameraOptionsSaved != null) {
            radarViewModel.emitCameraOptions(cameraOptionsSaved)
            mapboxMap.setCamera(cameraOptionsSaved)
        } else {
            activity.lifecycleScope.launch {
                val center = selectCenterPoint()
                // The zoom falls back from the request's zoom to the stored settings zoom.
                val zoom = radarViewModel.mapStatus().zoom ?: radarViewModel.awaitSettings().zoomLevel
                CameraOptions
                    .Builder()
                    .center(center)
                    .zoom(zoom)
                    .build()
                    .let { options ->
                        radarViewModel.emitCameraOptions(options)
                        mapboxMap.setCamera(options)
                    }
            }
        }
        // Created synchronously, so it exists for the rest of onCreate even if the fallback camera
        // is set later.
        mapboxManager = MapboxManager(activity, binding.mapView, mapboxMap)
    }

    private suspend fun selectCenterPoint(): Point {
        // The center comes from the request center, then the supplied default, then the constant
        // coordinates. Point.fromLngLat takes longitude first.
        return radarViewModel.mapStatus().center ?: defaultCenterSupplier()?.let { position ->
            Point.fromLngLat(position.longitude, position.latitude)
        } ?: Point.fromLngLat(DEFAULT_LONGITUDE, DEFAULT_LATITUDE)
    }

    private fun setUpWindowInsets() {
        // The root listener lays out panels from the insets, and the decor view listener records
        // them for the tutorial.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            applyPanelInsets(windowInsets)
        }

        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, windowInsets ->
            applyDecorInsets(view, windowInsets)
        }
    }

    private fun applyPanelInsets(windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        binding.run {
            // Left, right and bottom come from the system bars while the top padding is kept. The
            // top inset instead moves the status bar guideline and the toolbar area margin.
            root.setPadding(
                systemBarsInsets.left,
                root.paddingTop,
                systemBarsInsets.right,
                systemBarsInsets.bottom,
            )
            guideStatusBar.setGuidelineBegin(systemBarsInsets.top)

            // ステータスバーの高さ分だけツールバー領域を下げる
            guideToolbarArea.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = systemBarsInsets.top
            }

            val displayInset = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
            // Only cutout space beyond the bar inset is added. For example, a bottom cutout of 80
            // px with a 48 px bar gives 32 px of padding and a switch area 32 px taller than dimen
            // r, while a smaller cutout gives 0.
            val paddingPx = (displayInset.bottom - systemBarsInsets.bottom).coerceAtLeast(0)
            modeSwitchArea.setPaddingRelative(
                modeSwitchArea.paddingStart,
                modeSwitchArea.paddingTop,
                modeSwitchArea.paddingEnd,
                paddingPx
            )
            modeSwitchArea.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                height = activity.resources.getDimensionPixelSize(RadarR.dimen.r) + paddingPx
            }
        }
        return windowInsets
    }

    private fun applyDecorInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Stores the bar insets, then lets the decor view apply the insets itself and returns its
        // result.
        val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        systemInsets = systemBarsInsets
        return WindowInsetsCompat.toWindowInsetsCompat(view.onApplyWindowInsets(windowInsets.toWindowInsets()))
    }

    private fun shareRadar(isFullscreen: Boolean) {
        // 共有処理が重複しないように抑制
        activity.lifecycleScope.launch {
            if (isSharing) {
                return@launch
            }
            try {
                isSharing = true
                ShareRadar.share(
                    activity,
                    radarViewModel,
                    binding,
                    mapboxManager,
                    isFullscreen
                )
            } finally {
                isSharing = false
            }
        }
    }

    /**
     * チュートリアルを表示
     */
    private fun showTutorial() {
        // The tutorial is skipped when the screen is closing, when the last requested mode is not
        // RAIN, or once the action sheet has moved.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (radarViewModel.lastRequestedMode() != RadarMode.RAIN) {
            // 降水モード以外では表示しない
            return
        }
        if (actionSheetManager.hasMoved()) {
            return
        }
        // Telemetry dialogs are checked first, so they postpone the tutorial, while any other
        // DialogFragment cancels it.
        val dialogFragments = activity.supportFragmentManager.fragments
        for (fragment in dialogFragments) {
            // テレメトリのダイアログが表示中なら、改めて表示を準備する
            if (fragment is TelemetryLicenseDialog || fragment is TelemetryOptOutDialog) {
                prepareTutorial()
                return
            }
        }
        // 他のダイアログが表示中なら表示しない
        for (fragment in dialogFragments) {
            if (fragment is DialogFragment) {
                return
            }
        }
        RadarTutorialView.start(
            activity,
            systemInsets,
            binding.modeSwitchArea.height
        )
    }

    /**
     * Maps each mode to its own view model, all typed as RainModeDataSource.
     */
    internal fun resolveModeViewModel(mode: RadarMode): RainModeDataSource = when (mode) {
        RadarMode.RAIN -> rainViewModel
        RadarMode.TYPHOON -> typhoonViewModel
        RadarMode.WIND -> windViewModel
        RadarMode.LIGHTNING -> lightningViewModel
        RadarMode.RAIN_SNOW -> rainSnowViewModel
        RadarMode.SNOW_DEPTH -> snowDepthViewModel
    }

    private fun createRainbandPopupOf(): RainbandMessageBinding {
        // Inflates the popup once and wires its close button. Emitting false to the enabled events
        // makes the combined flow hide the popup and log the close.
        return binding.rainbandMessage.inflate().run {
            RainbandMessageBinding.bind(this).also { popup ->
                popup.closeButton.setOnClickListener {
                    radarViewModel.emitEnabled(false)
                    radarLogger.logRainbowCloseTap()
                }
            }
        }
    }

    private fun reload() {
        // Reloads every layer and then shows the action sheet again.
        loadData()
        actionSheetManager.onShow()
    }

    private fun loadData(withPvCount: Boolean = true) {
        // Rain, typhoon and lightning data always load. Wind loads only when supported and
        // available, and the snow modes load when available or forced.
        rainViewModel.fetchLayerSet()
        if (WindModeSupport.supportedOrNull() == true && radarStatus.isWindAvailable) {
            windViewModel.fetchWindInfo()
        }
        typhoonViewModel.fetchLayerSet()
        typhoonViewModel.fetchDetail()
        lightningViewModel.fetchLayerSet()
        if (radarStatus.isRainSnowAvailable || forceModeAvailable) {
            rainSnowViewModel.fetchLayerSet()
        }
        if (radarStatus.isSnowDepthAvailable || forceModeAvailable) {
            snowDepthViewModel.fetchLayerSet()
        }
        // The page view mode is updated only when counting is requested.
        if (withPvCount) {
            radarLogger.updateMode(radarViewModel.currentMode())
        }
        // The point data for the last requested mode is refreshed, and only RAIN and WIND have
        // point data.
        when (radarViewModel.lastRequestedMode()) {
            RadarMode.RAIN -> rainViewModel.fetchPointRadarForLastPoint()
            RadarMode.WIND -> windViewModel.refreshPointWind()
            else -> Unit
        }
    }

    private fun showMessage(message: Int) {
        ToastUtil.show(activity, message)
    }

    /**
     * Combines the router and Mapbox config providers, which DependencyAccessor resolves for this
     * activity.
     */
    interface RadarDependencies : UrlRouterProvider, MapboxConfigProvider

}
