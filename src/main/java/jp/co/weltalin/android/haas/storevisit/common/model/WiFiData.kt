/*
 * Wi-Fi counterparts of the BLE scan helpers: the same property and function names, resolved by
 * the android.net.wifi receiver type.
 */
package jp.co.weltalin.android.haas.storevisit.common.model

import android.net.wifi.ScanResult
import android.os.SystemClock

/**
 * This timestamp is microseconds since boot, so dividing by 1,000 yields milliseconds before it is
 * offset from the current wall clock.
 */
val ScanResult.unixTime: Long
    get() = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - timestamp / 1000)

/**
 * Null when the list is empty, since maxOrNull has nothing to compare.
 */
val List<ScanResult>.maxUnixTime: Long?
    get() = this.map { it.unixTime }.maxOrNull()

fun List<ScanResult>.toStringList(): ArrayList<String> {
    val strings = ArrayList<String>()
    for (result in this) {
        strings.add(
            "${result.BSSID}" +
                ",   ${result.level}" +
                ",  ${result.frequency}" +
                ",  ${result.SSID}" +
                "                                      "
        )
    }
    return strings
}
