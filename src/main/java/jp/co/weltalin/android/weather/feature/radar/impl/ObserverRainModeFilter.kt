/*
 * A combining predicate that is true only in rain mode with the flag set.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.radar.RadarMode

internal fun ObserverRainModeFilter(): suspend (RadarMode, Boolean) -> Boolean = { mode, flag ->
    mode == RadarMode.RAIN && flag
}
