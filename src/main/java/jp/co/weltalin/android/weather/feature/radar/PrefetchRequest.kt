package jp.co.weltalin.android.weather.feature.radar

import jp.co.weltalin.android.weather.core.radar.RadarMode
import java.io.Serializable

/**
 * What the host asks the radar to open: the layer, an optional center and zoom, where it came from,
 * whether to show the hint of the requested layer and whether to move to the current location.
 */
data class PrefetchRequest(
    val mode: RadarMode = RadarMode.RAIN,
    val center: RadarPoint? = null,
    val zoom: Double? = null,
    val referrer: String? = null,
    val showsHint: Boolean = false,
    val isCurrentLocationRequested: Boolean = false,
) : Serializable {
    fun hasCenter(): Boolean = center != null
}
