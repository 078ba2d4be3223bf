/*
 * Builds a (time, offset) pair from info's getTimeByOffset, or null when info is missing.
 */
package jp.co.weltalin.android.yjtop.weather

import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo

internal suspend inline fun WindViewModel.sheetTimeAndOffset(info: WindInfo?, offset: Int): Pair<Long, Int>? {
    if (info == null) return null
    // A null time for this offset also returns null rather than a partial pair.
    val time = info.getTimeByOffset(offset) ?: return null
    return time to offset
}
