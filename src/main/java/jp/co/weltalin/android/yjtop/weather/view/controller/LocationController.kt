/*
 * Drives the weather map's current-location features: it reads the last known location, falls back
 * to a single fresh location request, places the location marker, moves the camera and picks the
 * location button's look. The gestureActive, followEnabled and centered flags track whether the
 * user has moved the map. Gestures clear them, and moving to the location sets centered again.
 * moveToLocationPending carries the move request of getCurrentLocation into the asynchronous
 * update callback. When only coarse permission is granted on API 31 or later, no marker is drawn,
 * and onPermissionResult shows the coarse-location notice.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest
import com.mapbox.geojson.Point
import compat.BuildVersion
import device.DeviceStateChecker
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.common.location.PreciseLocationPrompt
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository
import jp.co.weltalin.android.yjtop.weather.WeatherMapContract
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

internal class LocationController(
    private val view: WeatherMapContract.View,
    private val context: Context,
    private val locationRepository: LocationRepository
) {
    private var gestureActive: Boolean = false
    private var dialogPending: Boolean = false
    /**
     * Set only when no last location exists; the update callback reads it to decide whether to
     * focus the camera.
     */
    private var moveToLocationPending: Boolean = false
    private var followEnabled: Boolean = true
    /**
     * Starts true, becomes false on any gesture and true again after a move to the location;
     * updateUi reads it.
     */
    private var centered: Boolean = true
    /**
     * Tracks the one pending fresh-location request; it is cancelled before a new one starts and
     * when a result arrives.
     */
    private var locationJob: Job? = null

    private fun applyLocation(location: RestrictedLocation) {
        // With only coarse permission, the marker is neither shown nor moved.
        if (!isCoarseLocationOnly) {
            view.showLocationMarker()
            val point = Point.fromLngLat(location.longitude.toDouble(), location.latitude.toDouble())
            view.setLocationMarker(point)
        }
    }

    val isCoarseLocationOnly: Boolean
        get() {
            BuildVersion
            // True only on API 31 or later, with coarse granted and fine not granted.
            return Build.VERSION.SDK_INT >= 31 && PermissionUtils.hasPermissions(context, arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION)) && !PermissionUtils.hasPermissions(context, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION))
        }

    val isFollowEnabled: Boolean get() = followEnabled
    val isGestureActive: Boolean get() = gestureActive
    val isFixedAim: Boolean get() = centered

    @SuppressLint("MissingPermission")
    fun getCurrentLocation(canFadeInAim: Boolean, isShowDialog: Boolean, moveToLocation: Boolean, animation: Boolean = true) {
        val googleAvailability = GoogleApiAvailability.getInstance()
        // If Play services are unavailable, an error is shown only when isShowDialog is true;
        // otherwise the call does nothing.
        val errorCode = googleAvailability.isGooglePlayServicesAvailable(context)
        if (errorCode == ConnectionResult.SUCCESS) {
            locationRepository.getLastLocation().addOnSuccessListener { location: RestrictedLocation? ->
                if (location == null) {
                    dialogPending = isShowDialog
                    moveToLocationPending = moveToLocation
                    updateLocation(isShowDialog)
                } else {
                    // When fading is allowed and follow is off, the aim is shown and the marker is
                    // not updated.
                    if (canFadeInAim && !isFollowEnabled) {
                        view.showAim()
                        view.fadeInAim()
                    } else {
                        applyLocation(location)
                    }
                    if (moveToLocation) {
                        setCentered(true)
                        val point = Point.fromLngLat(location.longitude.toDouble(), location.latitude.toDouble())
                        view.moveCamera(point, animation)
                    }
                    updateUi()
                }
            }
        } else if (isShowDialog) {
            view.showPlayServicesError(errorCode)
        }
    }

    @SuppressLint("MissingPermission")
    private fun updateLocation(isShowDialog: Boolean) {
        // Asks for one high-accuracy update, with a 10 s interval and a 500 ms fastest interval.
        val request = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setNumUpdates(1)
            .setInterval(TimeUnit.SECONDS.toMillis(10))
            .setFastestInterval(TimeUnit.MILLISECONDS.toMillis(500))
        if (isShowDialog) {
            view.showLocationProgress()
        }
        // Only one request runs at a time; an earlier unfinished one is dropped.
        locationJob?.cancel()
        locationJob = view.getLifecycleOwner().lifecycleScope.launch {
            // Collection is cancelled whenever the owner leaves RESUMED and starts again on
            // return, so the request is issued again after each resume until a result arrives.
            view.getLifecycleOwner().repeatOnLifecycle(Lifecycle.State.RESUMED) {
                locationRepository.requestLocationUpdates(
                    request,
                    { accepted: Boolean ->
                        if (!accepted) {
                            view.hideLocationProgress()
                        }
                    }
                ) { location: RestrictedLocation? ->
                    locationJob?.cancel()
                    view.hideLocationProgress()
                    if (location == null) {
                        if (isShowDialog) {
                            view.showLocationUnavailable()
                        }
                    } else {
                        applyLocation(location)
                        // This uses the flag from the latest getCurrentLocation call that found no
                        // cached location.
                        if (moveToLocationPending) {
                            setCentered(true)
                            updateUi()
                            val point = Point.fromLngLat(location.longitude.toDouble(), location.latitude.toDouble())
                            view.focusLocation(point)
                        }
                    }
                }.launchIn(this)
            }
        }
    }

    /**
     * A gesture disables follow and centering; the aim appears only in rain mode. A false
     * isGesture changes nothing.
     */
    fun onGesture(isGesture: Boolean, isRain: Boolean) {
        if (isGesture) {
            gestureActive = true
            followEnabled = false
            centered = false
            updateUi()
        }

        if (isGesture && isRain) {
            view.showAim()
            view.fadeInAim()
            view.updateAimInfo()
        }
    }

    fun startLocation(canFadeInAim: Boolean) {
        // Three outcomes: device unavailable shows a message, location off asks for activation,
        // and otherwise a lookup starts with a dialog and a camera move.
        if (!DeviceStateChecker.isAvailable(context)) {
            view.showLocationUnavailable()
        } else if (LocationActivationActivity.isLocationEnabled(context)) {
            gestureActive = false
            getCurrentLocation(canFadeInAim, true, true)
        } else {
            view.requestLocationActivation()
        }
    }

    fun setFollowEnabled(enabled: Boolean) {
        followEnabled = enabled
    }

    fun updateUi() {
        // A disabled location setting takes precedence over the centered look.
        if (!LocationActivationActivity.isLocationEnabled(context)) {
            view.showLocationButtonDisabled()
        } else if (centered) {
            view.showLocationButtonCentered()
        } else {
            view.showLocationButtonNormal()
        }
    }

    fun setCentered(centered: Boolean) {
        this.centered = centered
    }

    fun onPermissionResult() {
        // With coarse-only access, the notice always shows and the precise prompt shows only if
        // PreciseLocationPrompt allows it; otherwise both are hidden.
        if (isCoarseLocationOnly) {
            if (PreciseLocationPrompt.canShow(context)) {
                view.showPreciseLocationPrompt()
            } else {
                view.hidePreciseLocationPrompt()
            }
            view.showCoarseLocationNotice()
        } else {
            view.hidePreciseLocationPrompt()
            view.hideCoarseLocationNotice()
        }
    }
}
