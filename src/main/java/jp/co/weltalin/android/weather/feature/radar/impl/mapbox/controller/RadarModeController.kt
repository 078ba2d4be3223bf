package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

import com.mapbox.maps.Style
import jp.co.weltalin.android.weather.core.radar.RadarMode

/**
 * Puts the layers of one radar mode on the map and keeps them in step with the mode and the time
 * slider.
 */
interface RadarModeController {
    /** A style finished loading; null when the map lost it. */
    fun onStyleLoaded(style: Style?)

    fun setRadarMode(mode: RadarMode)

    /** Frames away from "now" chosen on the time slider (negative = past); modes of one frame ignore it. */
    fun setTimeOffset(offset: Int) {}

    fun onDestroy()
}
