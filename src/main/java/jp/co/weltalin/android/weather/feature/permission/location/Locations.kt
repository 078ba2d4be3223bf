/*
 * Answers whether location can be used right now by combining two checks: whether the GPS or
 * network provider is enabled, and whether fine or coarse permission is granted. getAccuracy maps
 * the permission state alone to an Accuracy value, without looking at the providers. Every call
 * queries the system again, and nothing is cached.
 */
package jp.co.weltalin.android.weather.feature.permission.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat


object Locations {

    /**
     * Ordered from most to least precise; NONE means neither location permission is granted.
     */
    enum class Accuracy {
        FINE,
        COARSE,
        NONE,
    }

    fun isAvailable(context: Context): Boolean {
        return isLocationServiceEnabled(context) && hasAnyLocationPermission(context)
    }

    fun getAccuracy(context: Context): Accuracy {
        return when {
            // Checked first so that the else branch means coarse only. For example, fine denied
            // with coarse granted gives COARSE, and both granted gives FINE.
            !hasAnyLocationPermission(context) -> Accuracy.NONE
            hasFineLocation(context) -> Accuracy.FINE
            else -> Accuracy.COARSE
        }
    }

    /**
     * ACCESS_FINE_LOCATION を取得できているかチェックします
     */
    fun hasFineLocation(context: Context): Boolean {
        return Manifest.permission.ACCESS_FINE_LOCATION.checkPermissionGranted(context)
    }

    /**
     * ACCESS_FINE_LOCATION もしくは ACCESS_COARSE_LOCATION を取得できているかチェックします。
     */
    fun hasAnyLocationPermission(context: Context): Boolean {
        return hasFineLocation(context) || Manifest.permission.ACCESS_COARSE_LOCATION.checkPermissionGranted(context)
    }

    /**
     * パーミッションを取得できているかチェックします
     * @receiver パーミッション
     * @return パーミッションを取得している場合、true 取得していない場合、false を返します。
     */
    fun String.checkPermissionGranted(context: Context): Boolean {
        // As a member extension of Locations, this can be called only inside Locations or within
        // with(Locations).
        return ContextCompat.checkSelfPermission(context, this) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Location Service を利用できるかチェックします
     * @return GPS または NETWORK の Location Provider が有効な場合、true 利用できない場合、false を返します。
     */
    fun isLocationServiceEnabled(context: Context): Boolean {
        val locationManager: LocationManager? = ContextCompat.getSystemService(context, LocationManager::class.java)
        // A missing LocationManager counts as disabled.
        return locationManager != null && (
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            )
    }
}
