/*
 * Snapshot of one app's package, SDK version, login state, location permission flags and last
 * schedule time, together with its launch options.
 */
package jp.co.weltalin.android.haas.model

import jp.co.weltalin.android.haas.HaasJobScheduler

/**
 * Data class equality compares every field, including `options` and both the deprecated and newer
 * permission flags.
 */
internal data class AppStatus(
    val packageName: String,
    val sdkVersionCode: Long,
    val isLoggedIn: Boolean,
    @Deprecated("use coarseLocationPermissionGranted and fineLocationPermissinGranted instead.")
    val locationPermissionGranted: Boolean,
    val coarseLocationPermissionGranted: Boolean,
    val fineLocationPermissionGranted: Boolean,
    val backgroundLocationPermissionGranted: Boolean,
    val locationOptInNotGranted: Boolean,
    val lastScheduledTime: Long, // ms (UNIX TIME)
    val options: HaasJobScheduler.LaunchOptions
)
