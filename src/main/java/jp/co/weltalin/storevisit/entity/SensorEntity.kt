/*
 * One sensor snapshot: Wi-Fi and BLE lists default to empty, pressure and activity to zero, and
 * gps to null.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SensorEntity(
    val wifi: List<WifiEntity> = listOf(),
    val ble: List<BleEntity> = listOf(),
    val pressure: Double = 0.0,
    val gps: GpsEntity? = null,
    val activity: Int = 0
)
