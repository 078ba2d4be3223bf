/*
 * Serializable Wi-Fi record; its defaults let decoding fill absent fields with empty strings or
 * zero.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

@Serializable
data class WifiEntity(
    val bssid: String = "",
    val ssid: String = "",
    val frequency: Int = 0,
    val rssi: Int = 0,
)
