/*
 * Serializable GPS reading in which lat, lon, accuracy and altitude may each be null.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

@Serializable
data class GpsEntity(
    val lat: Double?,
    val lon: Double?,
    val accuracy: Double?,
    val altitude: Double?,
)
