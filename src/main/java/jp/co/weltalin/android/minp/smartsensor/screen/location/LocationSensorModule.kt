/*
 * Builds the smart sensor's listeners for the location permission sheet. Request supplies the view
 * logs and PermissionResult supplies the click logs. Every listener carries the same id and fr
 * parameter map.
 */
package jp.co.weltalin.android.minp.smartsensor.screen.location

import jp.co.weltalin.android.minp.smartsensor.sensor.SensorListener

/**
 * The logs of the location permission sheet: when it asks and what the user answers.
 */
class LocationSensorModule {
    val request = Request()
    val permissionResult = PermissionResult()

    /**
     * A null fr is logged as "" so the map never holds null: ("abc", null) gives {id=abc, fr=}.
     */
    private fun params(miniProgramId: String, fr: String?) = mapOf("id" to miniProgramId, "fr" to (fr ?: ""))

    /**
     * These are inner classes, so their listeners can use the module's params helper.
     */
    inner class Request {
        fun getLocationSensorListener(miniProgramId: String, fr: String?) =
            SensorListener("view", "location", params(miniProgramId, fr))

        fun getPermissonListener(miniProgramId: String, fr: String?) =
            SensorListener("view", "permission", params(miniProgramId, fr))
    }

    inner class PermissionResult {
        fun getPermissonListener(miniProgramId: String, fr: String?) =
            SensorListener("click", "permission_accept", params(miniProgramId, fr))

        fun getCancelPermissonListener(miniProgramId: String, fr: String?) =
            SensorListener("click", "permission_deny", params(miniProgramId, fr))
    }
}
