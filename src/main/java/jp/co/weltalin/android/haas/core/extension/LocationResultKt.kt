/*
 * Valid means at least one location and every location's hasNaN() returning false; an empty list
 * fails.
 */
package jp.co.weltalin.android.haas.core.extension

import com.google.android.gms.location.LocationResult

/**
 * [LocationResult.locations] が NaN を含む位置情報かどうかを判定するエクステンション、関数です。
 */
internal fun LocationResult.hasValidLocation(): Boolean {
    return locations.isNotEmpty() && locations.all { !it.hasNaN() }
}
