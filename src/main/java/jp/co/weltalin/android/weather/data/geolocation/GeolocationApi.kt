package jp.co.weltalin.android.weather.data.geolocation

import android.content.Context
import android.location.Location
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import jp.co.weltalin.android.weather.core.common.geolocation.CurrentLocation
import kotlinx.coroutines.flow.Flow

/**
 * A position as a location source gives it.
 */
internal data class GeolocationFix(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val time: Long,
) {
    fun toCurrentLocation() = CurrentLocation(latitude, longitude, accuracy, time)

    /** Any change of place, accuracy or time counts; everything differs from no fix. */
    fun differsFrom(previous: GeolocationFix?): Boolean = this != previous

    /** Later than [previous]; every fix is newer than no fix. */
    fun isNewerThan(previous: GeolocationFix?): Boolean = previous == null || time > previous.time
}

internal fun Location.toGeolocationFix() = GeolocationFix(latitude, longitude, accuracy, time)

internal fun Result<GeolocationFix>.toCurrentLocationResult(): Result<CurrentLocation> = map { it.toCurrentLocation() }

/**
 * A source of device positions.
 */
internal interface GeolocationApi {
    val updates: Flow<GeolocationFix>

    suspend fun requestForeground(): Result<GeolocationFix>

    fun start()

    fun stop()
}

internal object GeolocationApiFactory {
    fun interface Provider {
        fun create(context: Context): GeolocationApi
    }

    /** The fused location provider where Google Play services work, else the platform one. */
    val defaultApiProvider = Provider { context ->
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            GmsGeolocationApi(context)
        } else {
            AndroidGeolocationApi(context)
        }
    }
}
