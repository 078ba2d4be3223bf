/*
 * Maps the first feature of a reverse geocoder answer to a GeolocationAddress. When it cannot, it
 * throws a GeocoderException whose reason is no data, a place outside Japan, or no address
 * elements.
 */
package jp.co.weltalin.android.weather.data.geocoder

import jp.co.weltalin.android.weather.core.common.geocoder.GeocoderException
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress

/**
 * Turns a reverse geocoder answer into the address of the place.
 */
internal object GeocoderResultMapper {
    private const val JAPAN = "JP"
    private const val LEVEL_PREFECTURE = "prefecture"
    private const val LEVEL_CITY = "city"

    fun map(response: ReverseGeocoderResponse, latitude: Double, longitude: Double): GeolocationAddress {
        val property = response.feature?.firstOrNull()?.property
            ?: throw GeocoderException(GeocoderException.Reason.NO_DATA)
        // The country check runs before the element check, so a non-JP answer with no elements
        // reports FOREIGN_COUNTRY.
        if (property.country.code != JAPAN) {
            throw GeocoderException(GeocoderException.Reason.FOREIGN_COUNTRY)
        }
        val elements = property.addressElement.orEmpty()
        if (elements.isEmpty()) {
            throw GeocoderException(GeocoderException.Reason.UNIDENTIFIABLE_ADDRESS)
        }
        val prefecture = elements.firstOrNull { it.level == LEVEL_PREFECTURE }
        val city = elements.firstOrNull { it.level == LEVEL_CITY }
        // Only the first prefecture element and the first city element count. areaName joins their
        // names ("A" and "B" give "AB") and is null unless both exist, while name joins all
        // element names in order.
        return GeolocationAddress(
            latitude = latitude,
            longitude = longitude,
            code = city?.code.orEmpty(),
            detailCode = elements.lastOrNull { !it.code.isNullOrEmpty() }?.code.orEmpty(),
            areaName = if (prefecture != null && city != null) prefecture.name + city.name else null,
            name = elements.joinToString(separator = "") { it.name },
        )
    }
}
