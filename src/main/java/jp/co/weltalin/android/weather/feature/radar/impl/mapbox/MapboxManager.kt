/*
 * Connects a Mapbox map view to the radar screen's view models. It forwards each mode's layer
 * sets, time offsets and other data to the matching mode controller, and reports camera movement,
 * center and the loaded style back to RadarViewModel. A mode request picks a style URL. If that
 * URL matches the loaded style, only layer visibility and controller modes change. Otherwise the
 * style is reloaded, and the controllers get onStyleLoaded(null) until onStyleReady hands them the
 * new Style. While a reload is running, `style` is null, so marker updates are skipped and
 * snapshots fail until the new style arrives.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.view.SoundEffectConstants
import android.view.accessibility.AccessibilityEvent
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.mapbox.bindgen.Expected
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.ImageHolder
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.QueriedRenderedFeature
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.extension.style.style
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.animation.camera
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.toCameraOptions
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.common.R as CommonR
import jp.co.weltalin.android.weather.feature.common.dialog.NoticeDialog
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.RadarPoint
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller.LightningModeController
import jp.co.weltalin.android.weather.feature.radar.impl.ViewPort
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller.RainModeController
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller.RadarModeController
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller.RainSnowModeController
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller.SnowDepthModeController
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller.TyphoonModeController
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller.WindModeController
import jp.co.weltalin.android.weather.feature.radar.impl.mode.LightningViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainSnowViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.SnowDepthViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.TyphoonViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.WindViewModel
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.suspendCancellableCoroutine
import jp.co.weltalin.android.weather.core.viewbinding.collect
import jp.co.weltalin.android.weather.core.viewbinding.collectEvent
import jp.co.weltalin.android.weather.feature.common.ui.isDarkMode

internal class MapboxManager(
    private val activity: FragmentActivity,
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
) {
    /**
     * Null before the first style load completes, and again between a style switch in
     * onModeChanged and the matching onStyleReady.
     */
    private var style: Style? = null
    /**
     * Last mode passed to onModeChanged; read after a snapshot to decide whether the marker layer
     * is shown again.
     */
    private var currentMode: RadarMode? = null
    /**
     * Error subscription for the style currently being loaded; it is cancelled and replaced on
     * every style reload so only one stays active, and it is cancelled in onDestroy.
     */
    private var mapLoadingErrorSubscription: Cancelable? = null
    private val resources = activity.resources
    private val mapImageCache = MapImageCache(activity, false)
    /**
     * These view models are scoped to the activity, so they are shared with anything else that
     * calls viewModels() on it. They are resolved lazily on first access, which happens in init
     * through observeViewModels.
     */
    private val radarViewModel: RadarViewModel by activity.viewModels()
    private val rainViewModel: RainViewModel by activity.viewModels()
    private val lightningViewModel: LightningViewModel by activity.viewModels()
    private val typhoonViewModel: TyphoonViewModel by activity.viewModels()
    private val windViewModel: WindViewModel by activity.viewModels()
    private val rainSnowViewModel: RainSnowViewModel by activity.viewModels()
    private val snowDepthViewModel: SnowDepthViewModel by activity.viewModels()

    /**
     * Chosen once at construction from the dark-mode check; this instance keeps the same base
     * style afterwards.
     */
    private val mapStyleUrl = if (isDarkMode(activity)) {
        "mapbox://styles/weather-maps/clktd3pc200dh01pm2vuo4tig"
    } else {
        "mapbox://styles/weather-maps/ckad7lqtq07121iqfplby7stb"
    }
    /**
     * True while makeShareImage is capturing; it is one of the inputs that decide the location
     * marker type.
     */
    private val isSnapshotting = MutableStateFlow(false)

    private val rainController = RainModeController(mapStyleUrl)
    private val typhoonModeController = TyphoonModeController(mapStyleUrl)
    /**
     * Unlike the other controllers, the wind controller gets the map view and map directly, plus
     * the same style URL that resolveStyleUrl returns for WIND.
     */
    private val windController = WindModeController(mapView, mapboxMap, "mapbox://styles/weather-maps/clctwatq5000714o1s9s3ca32")
    private val lightningController = LightningModeController(mapStyleUrl)
    private val rainSnowController = RainSnowModeController(mapStyleUrl)
    private val snowDepthController = SnowDepthModeController(mapStyleUrl)

    /**
     * Every controller in this list receives setRadarMode, onStyleLoaded and onDestroy.
     */
    private val modeControllers = listOf<RadarModeController>(
        rainController,
        typhoonModeController,
        windController,
        lightningController,
        rainSnowController,
        snowDepthController,
    )
    private val windModeHelper = WindModeHelper(activity, mapboxMap, windController)

    /**
     * A single instance is kept so removeCallbacks can cancel a pending post before a new one is
     * scheduled.
     */
    private val cameraUpdateRunnable = Runnable { syncCameraState() }

    init {
        observeViewModels()

        // Camera zoom is limited to the range 1 to 15 for gestures and programmatic camera changes
        // alike.
        mapboxMap.setBounds(
            CameraBoundsOptions.Builder()
                .maxZoom(15.0)
                .minZoom(1.0)
                .build(),
        )

        // The first call reports the starting center and sets moving. The idle camera state
        // therefore reaches the view model after 500 ms even if the camera never moves.
        requestCameraUpdate()
        mapboxMap.subscribeCameraChanged { requestCameraUpdate() }
        // The tapped coordinate is converted back to a screen pixel and queried only against the
        // marker layer. The listener returns false, so the click is not consumed and other click
        // listeners still receive it.
        mapboxMap.addOnMapClickListener {

            val screenCoordinate = mapboxMap.pixelForCoordinate(it)
            mapboxMap.queryRenderedFeatures(
                RenderedQueryGeometry(screenCoordinate),
                RenderedQueryOptions(listOf("AREA_MARKER_LAYER"), null),
            ) {
                onMarkerQueried(it)
            }

            false
        }
    }

    /**
     * Called from onStyleReady for every newly loaded style, because a loaded style replaces
     * previously added images, sources and layers. The source is seeded with the current points;
     * later changes arrive through updateSourceFeatures.
     */
    private fun addAreaMarkerLayer(style: Style) {
        style.addImage(
            "AREA_MARKER_IMAGE",
            requireNotNull(ContextCompat.getDrawable(activity, CommonR.drawable.h)).toBitmap(),
        )

        style.addSource(
            geoJsonSource("AREA_MARKER_SOURCE") {
                featureCollection(radarViewModel.currentRadarPoints().toFeatureCollection())
            },
        )
        style.addLayer(
            symbolLayer("AREA_MARKER_LAYER", "AREA_MARKER_SOURCE") {
                // Together these keep every marker drawn even where icons or style labels collide.
                iconAllowOverlap(true)
                iconIgnorePlacement(true)
                iconImage("AREA_MARKER_IMAGE")
            },
        )
    }

    /**
     * Does nothing while the view model has no viewport yet.
     */
    private fun applyViewPortFromModel() {
        radarViewModel.viewPortNow()?.let(::applyViewPort)
    }

    /**
     * Padding shifts the camera's center into the uncovered part of the view, and the gesture
     * focal point is moved to the middle of that area. For example, with width 1080 and left and
     * right 0, anchorX is 540; with height 2000, top 200 and bottom 800, anchorY is 200 + (2000 -
     * 200 - 800) / 2 = 700.
     */
    private fun applyViewPort(viewPort: ViewPort) {
        mapboxMap.setCamera(
            CameraOptions.Builder()
                .padding(viewPort.toEdgeInsets())
                .build(),
        )

        val anchorX = viewPort.left + ((mapView.width - viewPort.left - viewPort.right) / 2.0)
        val anchorY = viewPort.top + ((mapView.height - viewPort.top - viewPort.bottom) / 2.0)

        mapView.gestures.updateSettings {
            setFocalPoint(
                ScreenCoordinate(
                    anchorX,
                    anchorY,
                ),
            )
        }
    }

    /**
     * Runs only after 500 ms pass with no further camera change. It publishes the final camera
     * state and clears the moving flag that requestCameraUpdate set.
     */
    private fun syncCameraState() {
        radarViewModel.emitCameraState(mapboxMap.cameraState)
        radarViewModel.emitMoving(false)
    }

    /**
     * Once the animation ends, the viewport padding and focal point are reapplied from the model's
     * current viewport.
     */
    private fun flyToCamera(cameraOptions: CameraOptions) {
        mapboxMap.flyTo(
            cameraOptions,
            animatorListener = object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    applyViewPortFromModel()
                }
            },
        )
    }

    private fun observeViewModels() {
        // Layer-set flows can emit null; null is ignored, so the controller keeps its previous
        // layer set.
        rainViewModel.getLayerSetFlow().collect(activity) { layerSet ->
            layerSet?.let { rainController.setLayerSet(layerSet) }
        }
        rainViewModel.getOffsetFlow().collect(activity) {
            rainController.setTimeOffset(it)
        }
        // Each emitted rainband feature ID starts a fetch, and the fetched content comes back
        // through getRainbandContentFlow below.
        rainViewModel.getRainbandFeatureIdFlow().collect(activity) {
            rainViewModel.fetchRainband(it)
        }
        rainViewModel.getRainbandContentFlow().collect(activity) {
            rainController.setRainbandJson(it)
        }

        typhoonViewModel.observeLayerSet().collect(activity) { layerSet ->
            layerSet?.let { typhoonModeController.updateLayerSet(layerSet) }
        }

        windViewModel.distinctWindInfo().collect(activity) { windInfo ->
            windController.updateWindInfo(windInfo)
        }
        windViewModel.windMeshChanges().collect(activity) { windMesh ->
            windController.setWindMesh(windMesh)
        }

        windModeHelper.start()

        lightningViewModel.getLayerSetChanges().collect(activity) { layerSet ->
            layerSet?.let { lightningController.setLayerSet(layerSet) }
        }
        lightningViewModel.getSheetOffsetFlow().collect(activity) { offset ->
            lightningController.setTimeOffset(offset)
        }

        rainSnowViewModel.layerSetFlow().collect(activity) { layerSet ->
            layerSet?.let { rainSnowController.setLayerSet(layerSet) }
        }
        rainSnowViewModel.offsetFlow().collect(activity) { offset ->
            rainSnowController.setTimeOffset(offset)
        }

        snowDepthViewModel.observeLayerSet().collect(activity) { layerSet ->
            layerSet?.let { snowDepthController.setLayerSet(layerSet) }
        }
        snowDepthViewModel.getOffsetFlow().collect(activity) { offset ->
            snowDepthController.setTimeOffset(offset)
        }

        radarViewModel.modeRequests().collect(activity) { mode ->
            onModeChanged(mode)
        }

        // setCamera is called only when the options differ from the map's current camera. Options
        // the map itself reported through syncCameraToViewModel are therefore not applied a second
        // time.
        radarViewModel.cameraOptionsDistinct().collect(activity) { cameraOptions ->
            val current = mapboxMap.cameraState.toCameraOptions()
            if (current != cameraOptions) {
                mapboxMap.setCamera(cameraOptions)
            }
        }

        radarViewModel.viewPortFlowEvents().collect(activity) { viewPort ->
            applyViewPort(viewPort)
        }

        // Clearing the anchor keeps an anchor left by an earlier gesture from steering the zoom.
        // Example: at zoom 10.0 with diff 1, the map flies to 11.0; the bounds cap any result at
        // 15.
        radarViewModel.zoomEvents().collectEvent(activity) {
            mapView.camera.anchor = null
            flyToCamera(
                CameraOptions.Builder()
                    .zoom(mapboxMap.cameraState.zoom + it.diff)
                    .build(),
            )
        }

        radarViewModel.goCurrentLocationEvents().collectEvent(activity) {
            // The event is ignored when there is no current location yet.
            val center = radarViewModel.currentPoint() ?: return@collectEvent

            flyToCamera(
                CameraOptions.Builder()
                    .center(center)
                    .build(),
            )
        }

        // While no style is loaded the update is dropped; a style loaded later still shows the
        // points, because addAreaMarkerLayer reads the current points.
        radarViewModel.radarPointsDistinct().collect(activity) { points ->
            updateSourceFeatures(points)
        }

        // Re-evaluated whenever the location state, the requested mode or the snapshot flag
        // changes; each emission rewrites the location component settings.
        combine(
            radarViewModel.mapLocationStates(),
            radarViewModel.modeRequests(),
            isSnapshotting,
            ::resolveCurrentLocationMarkerType,
        ).collect(activity) { markerType ->
            mapView.location.apply {
                updateSettings {
                    when (markerType) {
                        // POINT uses custom puck images without a ring, RING uses the default puck
                        // with a colored accuracy ring, and NONE disables the location component
                        // altogether.
                        CurrentLocationMarkerType.POINT -> {
                            locationPuck = LocationPuck2D(
                                topImage = ImageHolder.from(R.drawable.f),
                                shadowImage = ImageHolder.from(R.drawable.g),
                            )
                            showAccuracyRing = false
                            enabled = true
                        }

                        CurrentLocationMarkerType.RING -> {
                            locationPuck = LocationPuck2D()
                            accuracyRingColor = ContextCompat.getColor(activity, R.color.K)
                            accuracyRingBorderColor = ContextCompat.getColor(activity, R.color.L)
                            showAccuracyRing = true
                            enabled = true
                        }

                        CurrentLocationMarkerType.NONE -> {
                            enabled = false
                        }
                    }
                }
            }
        }

        // Wind rendering is resumed and paused with the activity's started state.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                windController.resume()
            }

            override fun onStop(owner: LifecycleOwner) {
                windController.pause()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // Removing the pending runnable keeps a delayed camera sync from reaching the view
                // model after destroy.
                mapView.removeCallbacks(cameraUpdateRunnable)
                mapLoadingErrorSubscription?.cancel()
                mapLoadingErrorSubscription = null
                modeControllers.forEach { it.onDestroy() }
            }
        })
    }

    /**
     * Uses only the first queried feature. A failed query (no value), an empty result or a
     * non-point geometry does nothing. Otherwise the map flies to the marker and plays a click
     * sound and a click accessibility event.
     */
    private fun onMarkerQueried(features: Expected<String, List<QueriedRenderedFeature>>) {
        val firstFeature = features.value?.firstOrNull() ?: return
        val point: Point = firstFeature.queriedFeature.feature.geometry() as? Point ?: return
        val cameraOptions = CameraOptions.Builder()
            .center(point)
            .build()

        flyToCamera(cameraOptions)

        mapView.playSoundEffect(SoundEffectConstants.CLICK)
        mapView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
    }

    /**
     * Each RadarPoint becomes a property-less Point feature; the coordinates are passed longitude
     * first, as the GeoJSON point factory expects.
     */
    private fun List<RadarPoint>.toFeatureCollection(): FeatureCollection {
        return FeatureCollection.fromFeatures(
            this.mapNotNull {
                Feature.fromGeometry(
                    Point.fromLngLat(it.longitude, it.latitude),
                )
            },
        )
    }

    /**
     * Typhoon mode leaves the viewport padding untouched. When the style is unchanged, only
     * visibility and the controller modes are updated. For a new style, `style` is cleared and
     * every controller receives a null style before the new mode, so none of them keeps working
     * against the old style while the new one loads.
     */
    private fun onModeChanged(mode: RadarMode) {
        currentMode = mode
        if (mode != RadarMode.TYPHOON) {
            applyViewPortFromModel()
        }

        val styleUri = resolveStyleUrl(mode)
        val current = style
        if (current?.styleURI == styleUri) {
            current ?: return
            updateLayerVisibility(current, mode)
            modeControllers.forEach { it.setRadarMode(mode) }
        } else {
            style = null
            modeControllers.forEach {
                it.onStyleLoaded(null)
                it.setRadarMode(mode)
            }
            mapLoadingErrorSubscription?.cancel()
            // Shows a notice for any loading error until the next style switch or destroy cancels
            // this subscription.
            mapLoadingErrorSubscription = mapboxMap.subscribeMapLoadingError {
                NoticeDialog.show(activity, R.string.C)
            }
            mapboxMap.loadStyle(
                style(styleUri) {
                    transition {
                        // Symbol placement fades are turned off for the new style.
                        enablePlacementTransitions(false)
                    }
                },
            ) { style ->
                onStyleReady(style, mode)
            }
        }
    }

    /**
     * The style is stored first so updateSourceFeatures works again. The marker layer is added
     * before visibility is applied, so AREA_MARKER_LAYER already exists when it is hidden for
     * TYPHOON. The view model is notified only after every controller has the style.
     */
    private fun onStyleReady(style: Style, mode: RadarMode) {
        this.style = style
        mapImageCache.clear()

        addAreaMarkerLayer(style)

        updateLayerVisibility(style, mode)

        modeControllers.forEach { it.onStyleLoaded(style) }

        radarViewModel.emitStyle(style)
    }

    // Marks the camera as moving; it is reported idle once no change has arrived for 500 ms.
    private fun requestCameraUpdate() {
        // Each change reposts the runnable. Example: changes at 0, 200 and 400 ms produce a single
        // sync at 900 ms.
        radarViewModel.emitMoving(true)
        radarViewModel.emitCenter(mapboxMap.cameraState.center)
        mapView.removeCallbacks(cameraUpdateRunnable)
        mapView.postDelayed(cameraUpdateRunnable, 500)
    }

    /**
     * Only WIND has its own style, so switching between any two other modes keeps the loaded style
     * and skips a reload.
     */
    private fun resolveStyleUrl(mode: RadarMode): String {
        return if (mode == RadarMode.WIND) "mapbox://styles/weather-maps/clctwatq5000714o1s9s3ca32" else mapStyleUrl
    }

    /**
     * A no-op until a style has loaded.
     */
    private fun updateSourceFeatures(coordinates: List<RadarPoint>) {
        val style = this.style ?: return
        style.getSourceAs<GeoJsonSource>("AREA_MARKER_SOURCE")
            ?.featureCollection(coordinates.toFeatureCollection())
    }

    /**
     * overlay-black is shown only in LIGHTNING, area markers are hidden only in TYPHOON, and the
     * masking layers are shown only in SNOW_DEPTH.
     */
    private fun updateLayerVisibility(style: Style, mode: RadarMode) {
        style.setLayerVisibility("overlay-black", mode == RadarMode.LIGHTNING)
        style.setLayerVisibility("AREA_MARKER_LAYER", mode != RadarMode.TYPHOON)

        val showMasking = mode == RadarMode.SNOW_DEPTH
        for (id in maskingLayerIds) {
            style.setLayerVisibility(id, showMasking)
        }
    }

    fun syncCameraToViewModel() {
        // The distinct camera collector in observeViewModels compares against the live camera, so
        // echoing these options back does not trigger setCamera.
        radarViewModel.emitCameraOptions(mapboxMap.cameraState.toCameraOptions())
    }

    /**
     * Markers are hidden and the snapshot flag set, and the snapshot is taken 50 ms later.
     * Afterwards, markers are shown again unless the current mode is TYPHOON, and the flag is
     * cleared. The result is a failure with IllegalStateException when no style is loaded or the
     * snapshot bitmap is null.
     */
    suspend fun makeShareImage() = suspendCancellableCoroutine<Result<Bitmap>> { continuation ->
        val style = this.style
        if (style == null) {
            continuation.resume(Result.failure(IllegalStateException()))
        } else {
            style.setLayerVisibility("AREA_MARKER_LAYER", false)
            isSnapshotting.value = true
            mapView.postDelayed({
                mapView.snapshot { bitmap ->
                    style.setLayerVisibility("AREA_MARKER_LAYER", currentMode != RadarMode.TYPHOON)
                    isSnapshotting.value = false
                    continuation.resume(
                        if (bitmap != null) Result.success(bitmap) else Result.failure(IllegalStateException()),
                    )
                }
            }, 50L)
        }
    }

    /**
     * Returns true when the typhoon controller has bounds points: the camera is fitted to them
     * inside the viewport insets widened by a dimension margin, with ViewPort.EMPTY as the
     * fallback viewport. Otherwise it flies to the default center at zoom 3 and returns false.
     */
    fun fitToVisibleArea(): Boolean {
        val coordinates = typhoonModeController.boundsPoints()
        return if (coordinates.isNotEmpty()) {
            val intPadding = resources.getDimensionPixelSize(R.dimen.b)
            val viewPort = radarViewModel.viewPortNow() ?: ViewPort.EMPTY
            val camereaViewPort = viewPort.withMargin(intPadding)
            flyToCamera(mapboxMap.cameraForCoordinates(coordinates, mapboxMap.cameraState.toCameraOptions(), camereaViewPort.toEdgeInsets(), null, null))
            true
        } else {
            flyToCamera(CameraOptions.Builder().center(defaultCenter).zoom(3.0).build())
            false
        }
    }

    /**
     * Produced by resolveCurrentLocationMarkerType, and each value selects one branch of the
     * location settings in observeViewModels.
     */
    internal enum class CurrentLocationMarkerType {
        POINT,
        RING,
        NONE,
    }

    companion object {
        /**
         * Shown only in SNOW_DEPTH by updateLayerVisibility; they are hidden in every other mode.
         */
        private val maskingLayerIds = listOf("yj_weather_masking_ferry", "yj_weather_masking_waterway", "yj_weather_masking_water")
        /**
         * Longitude 135, latitude 35, in fromLngLat order; used as the fallback target in
         * fitToVisibleArea.
         */
        private val defaultCenter = Point.fromLngLat(135.0, 35.0)
    }
}
