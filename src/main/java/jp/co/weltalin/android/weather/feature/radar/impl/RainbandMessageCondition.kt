/*
 * A predicate that needs rain mode, the flag set and a layer set that reports a rainband.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import RadarLayerSets.LayerSet
import jp.co.weltalin.android.weather.core.radar.RadarMode

internal fun RainbandMessageCondition(): suspend (RadarMode, Boolean, LayerSet?) -> Boolean = { mode, flag, layerSet ->
    if (layerSet == null) false else mode == RadarMode.RAIN && flag && layerSet.hasRainband()
}
