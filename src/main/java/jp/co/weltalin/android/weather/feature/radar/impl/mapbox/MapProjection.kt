package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/** Web Mercator, as the map draws: y grows from the north edge (0) to the south edge ([scale]). */
internal object MapProjection {
    fun latitudeToY(latitude: Double, scale: Double): Double =
        (0.5 - ln(tan(PI / 4 + Math.toRadians(latitude) / 2)) / (2 * PI)) * scale

    fun yToLatitude(y: Double, scale: Double): Double =
        Math.toDegrees(2 * atan(exp((0.5 - y / scale) * 2 * PI)) - PI / 2)

    fun longitudeToX(longitude: Double, scale: Double): Double = (longitude + 180.0) / 360.0 * scale
}
