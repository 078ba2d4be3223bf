/*
 * Wi-Fi comparison helpers for moment grouping: a guarded division, BSSID extraction, a filter
 * keeping globally administered addresses, and BSSID-plus-RSSI matching on readings rescaled above
 * -95.
 */
package jp.co.weltalin.storevisit.moment.common.function

import jp.co.weltalin.storevisit.moment.common.entity.Wifi
import jp.co.weltalin.storevisit.moment.common.entity.WifiSetObject

/**
 * division between a and b. 0 if b is not positive.
 */
fun divOrZero(a: Number, b: Number): Double {
    if (b.toDouble() > 0) {
        return a.toDouble() / b.toDouble()
    }
    return 0.0
}

fun List<Wifi>.bssids(): List<String> {
    return this.map { it.bssid }
}

const val GL_BIT = 1
/**
 * filter global bssid.
 *
 */
fun List<Wifi>.filterGlobalAddress(): List<Wifi> {
    return this.filter {
        // Ensures the first two characters can be sliced; the next filter parses them as hex and
        // keeps the reading only when bit 1 is clear, so "00" stays and "02" is dropped.
        it.bssid.length > 2
    }.filter {
        (java.lang.Long.parseLong(it.bssid.slice(0..1), 16).ushr(1) and GL_BIT.toLong()) == 0L
    }
}

fun List<WifiSetObject>.intersect(other: List<WifiSetObject>, withInRssi: Double) : Set<WifiSetObject> {
    val intersected: ArrayList<WifiSetObject> = ArrayList()
    // The result is a subset of this list: an element is kept once if any element of other matches
    // it.
    for (one in this) {
        if (other.isEmpty()) {
            continue
        }
        for (another in other) {
            if (one.equal(another, withInRssi)) {
                intersected.add(one)
                break
            }
        }
    }
    return intersected.toSet()
}

const val CUT_OFF_RSSI = -95
fun WifiSetObject.equal(other: WifiSetObject, withInRssi: Double): Boolean {
    val withInRssi_ = Math.abs(other.rssi - this.rssi) <= withInRssi
    return (this.bssid == other.bssid && withInRssi_)
}

fun tweakRssi(rssi: Int): Int {
    // Rescales onto a floor of zero: -60 becomes 35, and -95 or below becomes 0.
    if (rssi > CUT_OFF_RSSI) {
        return rssi - CUT_OFF_RSSI
    }
    return 0
}
