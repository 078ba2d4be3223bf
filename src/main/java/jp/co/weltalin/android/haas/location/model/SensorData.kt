/*
 * Holds one sensor snapshot; ts is required, while every other field is nullable and may be
 * absent.
 */
package jp.co.weltalin.android.haas.location.model

data class SensorData(
    val battery_temperature: Int?,
    val pressure: Float?,
    val ts: Long,
    val bck: String?,
    val play_service_ver: String?,
    val package_name: String?
)
