package jp.co.weltalin.android.weather.feature.radar.impl

import com.mapbox.maps.EdgeInsets
import android.os.Bundle
import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.PrefetchRequest

/**
 * The radar as a request opens it: the layer (a restored screen keeps the layer it showed), the
 * center and zoom asked for, and where the request came from.
 */
class MapStatus(
    val mode: RadarMode,
    val center: Point?,
    val zoom: Double?,
    val referrer: String?,
    private val hint: Boolean,
) {
    fun initialMode(): RadarMode = mode

    /** The hint of the requested layer is shown only on a fresh start that asks for it. */
    fun needsTutorial(): Boolean = hint

    companion object {
        private const val KEY_RADAR_MODE = "KEY_RADAR_MODE"

        fun initial(): MapStatus = MapStatus(RadarMode.RAIN, null, null, null, false)

        fun from(request: PrefetchRequest, savedInstanceState: Bundle?): MapStatus {
            val restored = savedInstanceState?.getString(KEY_RADAR_MODE)?.let(RadarMode::findByName)
            return MapStatus(
                mode = restored ?: request.mode,
                center = request.center?.let { Point.fromLngLat(it.longitude, it.latitude) },
                zoom = request.zoom,
                referrer = request.referrer,
                hint = savedInstanceState == null && request.showsHint,
            )
        }
    }
}

/** Radar mode of a badge as the badge API names it ("rain", "rain_snow", "snowdepth"…); null if unknown. */
object RadarModeMapper {
    fun map(mode: String): RadarMode? =
        RadarMode.entries.firstOrNull { it.name.replace("_", "").equals(mode.replace("_", ""), ignoreCase = true) }
}

/** Parts of the map covered by the header and the action sheet, in pixels. */
data class ViewPort(val top: Int, val bottom: Int, val left: Int = 0, val right: Int = 0) {
    fun toEdgeInsets() = EdgeInsets(top.toDouble(), left.toDouble(), bottom.toDouble(), right.toDouble())

    /** The same parts, each [margin] pixels larger. */
    fun withMargin(margin: Int) = ViewPort(top + margin, bottom + margin, left + margin, right + margin)

    companion object {
        val EMPTY = ViewPort(0, 0)
    }
}
