/*
 * Decides whether the map may show the user's location by running four checks in a fixed order. It
 * returns the state of the first check that fails, so callers such as the location button see a
 * single reason.
 */
package jp.co.weltalin.android.minp.bridge.view.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import jp.co.weltalin.android.minp.preference.MinpPreference
import jp.co.weltalin.android.minp.setting.model.PermissionType

/**
 * Tells whether the map may show the user's location.
 */
internal interface LocationManager {
    fun checkLocationState(): LocationState
}

/**
 * Checks, in order: the mini program's own location permission, the OS permission, the location
 * providers and Google Play services.
 */
internal class MinpLocationManager(
    private val context: Context,
    private val systemLocationManager: android.location.LocationManager?,
    private val preference: MinpPreference
) : LocationManager {
    /**
     * Order matters: with the mini program's own switch off, the result is APP_PERMISSION_DENIED
     * even if the OS permission is also missing.
     */
    override fun checkLocationState(): LocationState = when {
        !preference.isEnabled(PermissionType.LOCATION) -> LocationState.APP_PERMISSION_DENIED
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED -> LocationState.OS_PERMISSION_DENIED
        // Either provider is enough; a missing system location manager is treated as both
        // providers being off.
        systemLocationManager == null ||
            !(systemLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ||
                systemLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) ->
            LocationState.PROVIDER_DISABLED
        // Any result other than SUCCESS, including a Play services update that is still needed,
        // blocks the location.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS ->
            LocationState.GOOGLE_API_DISABLED
        else -> LocationState.AVAILABLE
    }
}
