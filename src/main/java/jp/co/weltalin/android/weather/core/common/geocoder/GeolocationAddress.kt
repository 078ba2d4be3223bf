package jp.co.weltalin.android.weather.core.common.geocoder

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The address of a place on the map.
 *
 * @property code code of the city (municipality) the place is in
 * @property detailCode code of the most detailed address level known
 * @property areaName prefecture and city, the area a weather page exists for; null when unknown
 * @property name the whole address
 */
@Parcelize
data class GeolocationAddress(
    val latitude: Double,
    val longitude: Double,
    val code: String,
    val detailCode: String,
    val areaName: String?,
    val name: String,
) : Parcelable {
    val displayText: String get() = name

    companion object {
        val EMPTY = GeolocationAddress(0.0, 0.0, "", "", null, "")

        fun empty(): GeolocationAddress = EMPTY
    }
}

interface GeocoderRepository {
    /** The address at a point of the map; fails with [GeocoderException] when there is none. */
    suspend fun requestForMap(latitude: Double, longitude: Double): Result<GeolocationAddress>
}
