package jp.co.weltalin.android.weather.feature.permission.location

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the system screens where the user grants location.
 */
object PermissionActions {
    /** The app's settings page, where its permissions are changed. */
    fun requestPermission(activity: Activity) {
        start(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }

    /** The device's location settings. */
    fun requestLocationSettings(activity: Activity) {
        start(activity, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Some devices have no such screen; nothing more can be done.
        }
    }
}
