package jp.co.weltalin.android.haas.storevisit.predict.polygon.util

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Distances between coordinates on the earth. */
internal object CoordinateUtil {

    private const val EARTH_RADIUS_M = 6371008.8

    /** Great-circle distance in metres between two points given in degrees (haversine). */
    fun distanceBetween(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
        val p1 = Math.toRadians(lat1)
        val p2 = Math.toRadians(lat2)
        val dp = p2 - p1
        val dl = Math.toRadians(lng2 - lng1)
        val h = sin(dp / 2) * sin(dp / 2) + cos(p1) * cos(p2) * sin(dl / 2) * sin(dl / 2)
        return (2 * EARTH_RADIUS_M * asin(sqrt(h))).toFloat()
    }
}
