package jp.co.weltalin.android.weather.feature.permission.location

import android.Manifest
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Asks for precise location (with approximate, as the system requires) under [key]; [onFineGranted]
 * runs when precise location was granted. [register] must run while the activity is being created.
 */
class LocationPermissionRequester private constructor(
    private val activity: ComponentActivity,
    private val key: String,
    private val onFineGranted: () -> Unit,
) {
    private var launcher: ActivityResultLauncher<Array<String>>? = null

    fun register() {
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result[Manifest.permission.ACCESS_FINE_LOCATION] == true) onFineGranted()
        }
    }

    fun request() {
        checkNotNull(launcher) { "register() first" }
            .launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    companion object {
        fun create(activity: ComponentActivity, key: String, onFineGranted: () -> Unit) =
            LocationPermissionRequester(activity, key, onFineGranted)
    }
}
