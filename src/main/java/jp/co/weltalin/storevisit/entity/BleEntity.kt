/*
 * One BLE reading; Moshi uses the empty or zero defaults for missing keys.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BleEntity(val bssid: String = "", val name: String = "", val rssi: Int = 0, val adv: String = "")
