/*
 * Retrofit endpoint that reverse geocodes a geohash; output defaults to "json" and appid is passed
 * as given.
 */
package jp.co.weltalin.android.weather.data.geocoder

import retrofit2.http.GET
import retrofit2.http.Query

interface GeocoderApi {
    @GET("reverseGeoCoder")
    suspend fun reverseGeocode(
        @Query("appid") appId: String,
        @Query("geohash") geohash: String,
        @Query("output") output: String = "json",
    ): ReverseGeocoderResponse
}
