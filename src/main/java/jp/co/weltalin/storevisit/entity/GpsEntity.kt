/*
 * GPS readings as nullable Doubles with no defaults; missing keys decode as null.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GpsEntity(
    val lat: Double?,
    val lon: Double?,
    val accuracy: Double?,
    val altitude: Double?,
)
