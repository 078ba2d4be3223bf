/*
 * Holds one serializable snapshot of Wi-Fi and BLE lists, pressure, optional GPS and activity.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys and a missing gps stays null.
 */
@Serializable
data class SensorEntity(
    val wifi: List<WifiEntity> = emptyList(),
    val ble: List<BleEntity> = emptyList(),
    val pressure: Double = 0.0,
    val gps: GpsEntity? = null,
    val activity: Int = 0
)
