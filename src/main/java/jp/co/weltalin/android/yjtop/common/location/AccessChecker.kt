package jp.co.weltalin.android.yjtop.common.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Whether the app may use precise (fine) location: [isAccessAllowed] when the app asks for it at all
 * (its manifest lists it), [hasFineLocationPermission] when it is granted.
 */
object AccessChecker {

    @JvmStatic
    fun isAccessAllowed(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(Manifest.permission.ACCESS_FINE_LOCATION) == true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun hasFineLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
