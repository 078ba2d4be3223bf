package jp.co.weltalin.android.weather.core.common.geolocation

import kotlinx.coroutines.flow.Flow

/**
 * A position of the device.
 *
 * @property accuracy radius in meters
 * @property time when it was fixed, ms since the Epoch
 */
data class CurrentLocation(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val time: Long,
)

interface GeolocationRepository {
    /** Positions while monitoring runs; a new collector first gets the latest one. */
    val stream: Flow<CurrentLocation>

    /** One position now, or a failure when none comes in time. */
    suspend fun requestForeground(): Result<CurrentLocation>

    fun start()

    fun stop()
}
