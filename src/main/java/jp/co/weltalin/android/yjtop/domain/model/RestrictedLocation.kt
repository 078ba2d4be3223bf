/*
 * Reduces an Android Location to latitude and longitude strings rounded to three decimal places;
 * the Location object itself is not kept.
 */
package jp.co.weltalin.android.yjtop.domain.model

import android.location.Location
import java.util.Locale

class RestrictedLocation(location: Location) {

    private val latitude: String
    private val longitude: String

    // Coordinates are kept only to three decimal places
    init {
        // Locale.US keeps a dot as the decimal separator, so 35.68149 becomes "35.681".
        this.latitude = String.format(Locale.US, "%.3f", location.latitude)
        this.longitude = String.format(Locale.US, "%.3f", location.longitude)
    }

    fun getLatitude() = latitude

    fun getLongitude() = longitude
}
