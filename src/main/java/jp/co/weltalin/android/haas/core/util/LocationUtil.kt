/*
 * Checks location permissions and whether any location provider is switched on. The access
 * functions return the raw permission status, and the is-Granted functions compare it with
 * PERMISSION_GRANTED. isLocationEnabled combines these results with LocationManager to decide
 * whether location can be used.
 */
package jp.co.weltalin.android.haas.core.util

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import androidx.core.content.ContextCompat

private const val TAG = "LocationUtil"

internal fun accessCoarseLocation(context: Context): Int {
    return ContextCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION)
}

internal fun accessFineLocation(context: Context): Int {
    return ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION)
}

/**
 * Before API 29 there is no separate background permission, so it counts as granted.
 */
internal fun accessBackgroundLocation(context: Context): Int {
    return if (hasQ()) {
        ContextCompat.checkSelfPermission(context, permission.ACCESS_BACKGROUND_LOCATION)
    } else PERMISSION_GRANTED
}

internal fun isFineLocationGranted(context: Context): Boolean {
    return accessFineLocation(context) == PERMISSION_GRANTED
}

internal fun isCoarseLocationGranted(context: Context): Boolean {
    return accessCoarseLocation(context) == PERMISSION_GRANTED
}

internal fun isBackgroundLocationGranted(context: Context): Boolean {
    return accessBackgroundLocation(context) == PERMISSION_GRANTED
}

/**
 * 判定：位置許可＆位置情報使用可能
 *
 * @return true: 位置許可＆位置情報使用可能, false: 位置許可＆位置情報使用不可能
 */
fun isLocationEnabled(context: Context): Boolean {
    // 位置許可
    val isLocationGranted = isFineLocationGranted(context) || isCoarseLocationGranted(context)
    // Either fine or coarse permission is enough; without both, the providers are not queried.
    if (!isLocationGranted) {
        SdkLog.debug(TAG, "location permission does not granted.")
        return false
    }
    // 位置情報サービス
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
    // A provider check that throws counts as disabled instead of failing the whole call.
    val gpsEnabled = try {
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    } catch (e: Exception) {
        false
    }
    val networkEnabled = try {
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (e: Exception) {
        false
    }
    // One enabled provider, GPS or network, is enough.
    return gpsEnabled || networkEnabled
}
