/*
 * Wraps the fused location provider client in two shapes: a one-shot last known location as an
 * RxJava Maybe, and continuous updates as a Kotlin Flow. Both paths first require fine or coarse
 * location permission and a Google Play services check that reports success. When either check
 * fails, the Maybe completes empty and the Flow registers nothing but still waits for
 * cancellation. Updates reach the caller's lambdas through a LocationUpdatesCallback, which is
 * registered when the flow is collected and removed when it closes.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.util.concurrent.Executors

class LocationRepository(private val application: Application) {

    private val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(application)

    /**
     * 最後に使われた位置情報（緯度、経度）を購読する通知を返す。
     * 位置情報が見つからない場合はそのまま処理が完了する。
     */
    @SuppressLint("MissingPermission")
    fun observeLastLocation(): Maybe<RestrictedLocation> {
        // Maybe.create defers the work until subscription, so each subscriber triggers its own
        // permission check and last-location query.
        return Maybe.create { emitter -> emitLastLocation(emitter) }
    }

    private fun emitLastLocation(emitter: MaybeEmitter<RestrictedLocation>) {
        // Skips all work if the subscriber disposed before this block ran.
        if (emitter.isDisposed) return

        if (hasLocationPermission() && isPlayServicesAvailable()) {
            // The listeners run on this executor's threads rather than the caller's, so the
            // emitter is called from a pool thread.
            Executors.newCachedThreadPool().let {
                locationClient.lastLocation
                    .addOnSuccessListener(it) { location -> onLastLocation(emitter, location) }
                    .addOnFailureListener(it) { exception -> emitError(emitter, exception) }
            }

        } else {
            // Missing permission or unavailable Play services is reported as "no location" (empty
            // completion), not as an error.
            emitter.onComplete()
        }
    }

    private fun onLastLocation(emitter: MaybeEmitter<RestrictedLocation>, location: Location?) {
        // Disposal can happen while the task is pending, so nothing is emitted once the subscriber
        // has gone.
        if (!emitter.isDisposed) {
            if (location == null) {
                // no value to publish
                emitter.onComplete()

            } else {
                emitter.onSuccess(RestrictedLocation(location))
            }
        }
    }

    private fun emitError(emitter: MaybeEmitter<RestrictedLocation>, t: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(t)
        }
    }

    private fun hasLocationPermission(): Boolean {
        // Either grant is enough: coarse alone returns true even when fine is denied.
        return ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun isPlayServicesAvailable(): Boolean {
        val service = GoogleApiAvailability.getInstance()
        val result = service.isGooglePlayServicesAvailable(application)
        return result == ConnectionResult.SUCCESS
    }

    @SuppressLint("MissingPermission")
    fun getLastLocationTask(): Task<RestrictedLocation> {
        // continueWith maps the finished task's result to RestrictedLocation; unlike
        // observeLastLocation, no permission or Play services check runs first.
        return locationClient.lastLocation.continueWith { toRestrictedLocation(it) }
    }

    private fun toRestrictedLocation(it: Task<Location>): RestrictedLocation {
        return RestrictedLocation(it.result)
    }

    /**
     * 端末の現時点での位置情報（緯度、経度）の取得通知を返す。
     * 位置情報の取得状況の変化通知を受け付ける為のコールバック関数を指定する。
     * 処理完了時は位置情報の取得を終了する為、Cold Observableに設定する。
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(
        locationRequest: LocationRequest,
        onLocationAvailability: (isAvailable: Boolean) -> Unit,
        onLocationResult: (newLocation: RestrictedLocation?) -> Unit
    ): Flow<Unit> =
        callbackFlow {
            val callback = LocationUpdatesCallback(onLocationAvailability, onLocationResult)

            if (hasLocationPermission() && isPlayServicesAvailable()) {
                locationClient.requestLocationUpdates(locationRequest, callback, null)
            }

            // The flow never emits; it only suspends here until the collector cancels, and then
            // unregisters the callback so the provider stops sending updates.
            awaitClose {
                removeUpdates(callback)
            }
        }

    private fun removeUpdates(callback: LocationUpdatesCallback) {
        locationClient.removeLocationUpdates(callback)
    }
}
