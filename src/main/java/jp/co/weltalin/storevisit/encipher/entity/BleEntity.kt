/*
 * Serializable record of bssid, name, rssi and adv; defaults make every key optional when
 * decoding.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

@Serializable
data class BleEntity(
    val bssid: String = "",
    val name: String = "",
    val rssi: Int = 0,
    val adv: String = ""
)
