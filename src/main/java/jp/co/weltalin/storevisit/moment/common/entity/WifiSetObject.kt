/*
 * Pairs a BSSID with its RSSI, compared by value.
 */
package jp.co.weltalin.storevisit.moment.common.entity

data class WifiSetObject(
    val bssid: String,
    val rssi: Int)
