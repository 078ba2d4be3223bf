/*
 * Puts a map inside the bridge and answers requests sent through BridgePresenter. The init block
 * sets fixed map defaults, then adds the location button, then registers the view as a lifecycle
 * observer. On each resume it rechecks location access: when access is AVAILABLE it starts
 * periodic fixes that move the current-location marker, and otherwise it removes the marker. Each
 * handle method first checks the initialized flag, then replies through the presenter with the
 * request's id. The view's tag must be a String, because events and responses are keyed by it.
 */
package jp.co.weltalin.android.minp.bridge.view.map

import android.content.Context
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

import jp.co.weltalin.android.maps.LatLng
import jp.co.weltalin.android.maps.MapView
import jp.co.weltalin.android.maps.animate.MoveAnimation
import jp.co.weltalin.android.maps.figure.MarkerBeacon
import jp.co.weltalin.android.minp.R
import jp.co.weltalin.android.minp.bridge.model.error.BridgeError
import jp.co.weltalin.android.minp.bridge.model.event.BridgeEvent
import jp.co.weltalin.android.minp.bridge.model.event.MapEventType
import jp.co.weltalin.android.minp.bridge.model.request.MapAddMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapGetBoundingBoxRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapGetCurrentLocationRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapLatLng
import jp.co.weltalin.android.minp.bridge.model.request.MapMoveToCurrentLocationRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapRemoveMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapSelectMarkerRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapUpdateZLevelRequest
import jp.co.weltalin.android.minp.bridge.model.response.BridgeResponse
import jp.co.weltalin.android.minp.bridge.model.response.MapGetBoundingBoxResponse
import jp.co.weltalin.android.minp.bridge.model.response.MapGetCurrentLocationResponse
import jp.co.weltalin.android.minp.bridge.webview.BridgePresenter
import jp.co.weltalin.android.minp.dialog.AlertDialogArgs
import jp.co.weltalin.android.minp.dialog.MinpAlertDialogFragment

import kotlin.math.pow

/**
 * lifecycleOwner is used only to register this view as an observer, so resume, pause and destroy
 * reach the overrides below.
 */
internal class MinpMapView internal constructor(
        context: Context,
        appid: String,
        mapInfo: String? = "https://map.yahooapis.jp/cache/sdk/v3/mapInfo?v=3&type=local",
        private val presenter: BridgePresenter,
        private val locationManager: LocationManager,
        private val markerManager: MarkerManager,
        private val locationClient: LocationClient,
        lifecycleOwner: LifecycleOwner) : MapView(context, appid, mapInfo), LifecycleObserver {

    /**
     * Set from outside; until it is true, every handle method replies with initializedError and
     * does nothing else.
     */
    internal var initialized = false
    /**
     * Created by updateLocation and null until then or after onResume removes it, so onResume may
     * pass null to removeFigure.
     */
    private var locationMarker: MarkerBeacon? = null

    /**
     * Its activated state is recomputed on every resume from the current location state.
     */
    private val locationButton: View

    /**
     * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so onPause
     * cancels exactly the updates started in onResume; periodic fixes move the marker but never
     * the camera.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            super.onLocationResult(result)
            result?.lastLocation?.let {
                updateLocation(it, false)
            }
        }
    }

    /**
     * The observer is added last because addObserver replays lifecycle events up to the owner's
     * current state; if the owner is already resumed, onResume runs inside that call and reads
     * locationButton, which must already be assigned.
     */
    init {
        setupMapView()

        locationButton = createLocationButton()
        addView(locationButton)

        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Shows nothing when the context is not a FragmentActivity.
     */
    private fun showLocationErrorDialog() {
        (context as? FragmentActivity)?.let { activity ->
            MinpAlertDialogFragment
                    .newInstance(AlertDialogArgs("map_location_error_dialog",
                            context.getString(R.string.minp_map_location_error_dialog_title),
                            context.getString(R.string.minp_map_location_error_dialog_message),
                            context.getString(R.string.minp_map_location_error_dialog_positive)))
                    .showInActivity(activity)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters one event for each MapEventType value, all keyed by this view's tag.
        for (type in MapEventType.values()) {
            presenter.unregisterEvent(BridgeEvent(tag as String, type))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super.onPause()
        locationClient.removeLocationUpdates(locationCallback)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() {
        super.onResume()
        // Location state is rechecked on every resume because permissions or providers may have
        // changed while the view was paused.
        locationButton.isActivated = locationManager.checkLocationState() == LocationState.AVAILABLE
        if (locationButton.isActivated) {
            // Updates are delivered every 1000 ms at high accuracy, on the looper of the calling
            // thread.
            locationClient.requestLocationUpdates(LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = 1000L
                fastestInterval = 1000
            }, locationCallback, Looper.myLooper())
            // A one-off fix is also fetched, so the marker can appear before the first periodic
            // update.
            locationClient.fetchLocation { updateLocation(it, false) }
        } else {
            // The marker is cleared so that the next updateLocation creates and adds a fresh one.
            removeFigure(locationMarker)
            locationMarker = null
        }
    }

    private fun setupMapView() {
        setCompassEnabled(false)
        setVisibleGuideIcon(false)
        mapController.apply {
            setMapType(0)
            // The default zoom 14 becomes scale 0.5^7 = 0.0078125.
            setZoomLevel(zoomToScale(14))
            setCenter(LatLng(35.681236, 139.767125))  // 東京駅
            setBirdsViewMode(false)
            setIndoorVisible(false)
            setScalebarVisibility(true)
            enableOnDoubleTouchZommScrollGesture(true)
            enableOnRotateGesture(false)
        }

        // The when covers all five states. AVAILABLE centers the map on the first fix and animates
        // to it. APP_PERMISSION_DENIED and GOOGLE_API_DISABLED do nothing. The other two states
        // show the error dialog.
        when (locationManager.checkLocationState()) {
            LocationState.AVAILABLE -> {
                locationClient.fetchLocation {
                    mapController.setCenter(LatLng(it.latitude, it.longitude))
                    updateLocation(it, true)
                }
            }
            LocationState.APP_PERMISSION_DENIED,
            LocationState.GOOGLE_API_DISABLED -> {
            }
            LocationState.OS_PERMISSION_DENIED,
            LocationState.PROVIDER_DISABLED -> {
                showLocationErrorDialog()
            }
        }

        addListener(MinpMapViewListener(this, presenter))
    }

    private fun createLocationButton(): ImageView {
        // The TAPPED_LOCATION_BUTTON event is sent only after a fix arrives, and only after the
        // marker and camera have moved.
        return LocationButton(context, locationManager, object : LocationButton.Listener {
            override fun onLocationDetected() {
                locationClient.fetchLocation {
                    updateLocation(it, true)
                    presenter.send(BridgeEvent(tag as String,
                            MapEventType.TAPPED_LOCATION_BUTTON))
                }
            }
        })
    }

    internal fun handleGetBoundingBox(request: MapGetBoundingBoxRequest) {
        if (checkInitialized(request.id)) {
            // boundingLatLngForSearch is read at indices 0 and 1, and the two points are sent as
            // the box's corners.
            presenter.send(MapGetBoundingBoxResponse(request.id,
                    MapGetBoundingBoxResponse.Response(tag as String,
                    MapGetBoundingBoxResponse.Locations(
                            MapLatLng(mapController.boundingLatLngForSearch[0].latitude,
                                    mapController.boundingLatLngForSearch[0].longitude),
                            MapLatLng(mapController.boundingLatLngForSearch[1].latitude,
                                    mapController.boundingLatLngForSearch[1].longitude)))))
        }
    }

    internal fun handleAddMarkers(request: MapAddMarkersRequest) {
        if (checkInitialized(request.id)) {
            // The manager's marker group is added to the map after the new markers are registered,
            // then the map is redrawn before the reply.
            markerManager.addMarkers(request)
            addFigureGroup(markerManager.markerGroup())
            redraw()
            presenter.send(BridgeResponse(request.id, request.req.id))
        }
    }

    internal fun handleRemoveMarkers(request: MapRemoveMarkersRequest) {
        if (checkInitialized(request.id)) {
            // The group is removed from the map before the manager clears it, while it still holds
            // the markers now shown.
            removeFigureGroup(markerManager.markerGroup())
            markerManager.clearMarkers()
            redraw()
            presenter.send(BridgeResponse(request.id, request.req.id))
        }
    }

    internal fun handleSelectMarker(request: MapSelectMarkerRequest) {
        if (checkInitialized(request.id)) {
            // Selecting the marker that is already selected only sends the reply, without moving
            // the camera or redrawing.
            if (markerManager.isSelected(request)) {
                presenter.send(BridgeResponse(request.id, request.req.id))
            } else {
                val marker = markerManager.selectMarker(request)
                mapController.animateTo(MoveAnimation(marker.latLng, 500))
                redraw()
                presenter.send(BridgeResponse(request.id, request.req.id))
            }
        }
    }

    /**
     * Sends exactly one reply. When location is not AVAILABLE, it is an immediate locationError.
     * Otherwise it is a success after the marker and camera move, or a locationError when
     * fetchLocationOrFail fails.
     */
    internal fun handleMoveToCurrentLocation(request: MapMoveToCurrentLocationRequest) {
        if (checkInitialized(request.id)) {
            if (locationManager.checkLocationState() == LocationState.AVAILABLE) {
                locationClient.fetchLocationOrFail({
                    updateLocation(it, true)
                    presenter.send(BridgeResponse(request.id, request.req.id))
                }, {
                    presenter.send(BridgeError(request.id, BridgeError.Error.locationError()))
                })
            } else {
                presenter.send(BridgeError(request.id, BridgeError.Error.locationError()))
            }
        }
    }

    /**
     * Follows the same reply rules as handleMoveToCurrentLocation, but leaves the marker and
     * camera untouched and returns the coordinates together with req.id.
     */
    internal fun handleGetCurrentLocation(request: MapGetCurrentLocationRequest) {
        if (checkInitialized(request.id)) {
            if (locationManager.checkLocationState() == LocationState.AVAILABLE) {
                locationClient.fetchLocationOrFail({
                    presenter.send(MapGetCurrentLocationResponse(request.id,
                            MapGetCurrentLocationResponse.Response(request.req.id,
                                    MapLatLng(it.latitude, it.longitude))))
                }, {
                    presenter.send(BridgeError(request.id, BridgeError.Error.locationError()))
                })
            } else {
                presenter.send(BridgeError(request.id, BridgeError.Error.locationError()))
            }
        }
    }

    internal fun handleUpdateZLevel(request: MapUpdateZLevelRequest) {
        if (checkInitialized(request.id)) {
            // For example, zLevel 16 becomes scale 0.5^5 = 0.03125.
            mapController.setZoomLevel(zoomToScale(request.req.zLevel))
            presenter.send(BridgeResponse(request.id, request.req.id))
        }
    }

    /**
     * The marker is created at the first fix, and again after onResume removes it. isMoveToLocation
     * also animates the camera to the fix.
     */
    private fun updateLocation(location: Location, isMoveToLocation: Boolean) {
        // The marker is created at the location and added as a figure only when none exists. Later
        // calls reuse it.
        if (locationMarker == null) {
            locationMarker = markerManager.createLocationMarker(location)
            addFigure(locationMarker)
        }

        val latLng = LatLng(location.latitude, location.longitude)
        // This runs even right after creation, which moves the new marker to the point where it
        // already is.
        locationMarker?.animateMove(latLng)
        if (isMoveToLocation) {
            mapController.animateTo(MoveAnimation(latLng, 500))
        }

        // Redraws on every call, including periodic updates.
        redraw()
    }

    private fun zoomToScale(z: Int): Double {
        // Scale doubles with each level. For example, z 21 gives 1.0, z 14 gives 0.0078125, and z
        // 22 gives 2.0.
        return 0.5.pow(21 - z.toDouble())
    }

    /**
     * On false it has already sent the initializedError reply, so callers only need to skip their
     * work.
     */
    private fun checkInitialized(id: String): Boolean {
        return if (initialized) {
            true
        } else {
            presenter.send(BridgeError(id, BridgeError.Error.initializedError()))
            false
        }
    }
}
