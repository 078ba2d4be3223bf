/*
 * Extension helpers turn a BLE scan result into an encoded advertisement string and a wall-clock
 * scan time, and format result lists as display rows.
 */
package jp.co.weltalin.android.haas.storevisit.common.model

import util.LocationService
import android.bluetooth.le.ScanResult
import android.os.SystemClock

val ScanResult.adv: String
    get() = scanRecord?.bytes?.let { LocationService.encode(it) } ?: ""

/**
 * timestampNanos counts from boot, so dividing by 1,000,000 gives milliseconds; its age is
 * subtracted from now, e.g. elapsed 50,000 and scan at 48,000 ms gives now minus 2,000.
 */
val ScanResult.unixTime: Long
    get() = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - timestampNanos / 1000000)

val List<ScanResult>.maxUnixTime: Long?
    get() = this.map { it.unixTime }.maxOrNull()

fun List<ScanResult>.toStringList(): ArrayList<String> {
    val strings = ArrayList<String>()
    for (result in this) {
        strings.add(
            "${result.device.address}" +
                ",   ${result.rssi}" +
                ",   ${result.device.name}" +
                ",   ${result.adv}" +
                "                                      "
        )
    }
    return strings
}
