package jp.co.weltalin.android.weather.feature.radar

import java.io.Serializable

/** A place on the radar map, in degrees. */
data class RadarPoint(val latitude: Double, val longitude: Double) : Serializable
