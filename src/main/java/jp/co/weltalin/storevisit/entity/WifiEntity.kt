/*
 * Describes one Wi-Fi access point reading, every field defaulting to zero or empty.
 */
package jp.co.weltalin.storevisit.entity

data class WifiEntity(
    val bssid: String = "",
    val ssid: String = "",
    val frequency: Int = 0,
    val rssi: Int = 0
)
