/*
 * Retrofit endpoints for the five radar map info feeds, each sent with an appid query. Converters
 * turn their responses into the core map models.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import jp.co.weltalin.android.weather.core.radar.map.MapLayer
import jp.co.weltalin.android.weather.core.radar.map.MapLightning
import jp.co.weltalin.android.weather.core.radar.map.MapRain
import jp.co.weltalin.android.weather.core.radar.map.MapRainSnow
import jp.co.weltalin.android.weather.core.radar.map.MapSnowDepth
import jp.co.weltalin.android.weather.core.radar.map.MapTyphoon
import retrofit2.http.GET
import retrofit2.http.Query

interface MapInfoApi {
    @GET("typhoon")
    suspend fun typhoon(@Query("appid") appId: String): MapTyphoonResponse

    @GET("snowdepth")
    suspend fun snowDepth(@Query("appid") appId: String): MapSnowDepthResponse

    @GET("rainsnow")
    suspend fun rainSnow(@Query("appid") appId: String): MapRainSnowResponse

    /**
     * The lightning feed is served at the "thunder" path.
     */
    @GET("thunder")
    suspend fun lightning(@Query("appid") appId: String): MapThunderResponse

    @GET("rain")
    suspend fun rain(@Query("appid") appId: String): MapRainResponse
}

/** A typhoon flag of 1 means a typhoon is present. */
internal fun MapTyphoonResponse.toMapTyphoon() = MapTyphoon(
    hasTyphoon = typhoonFlag == 1,
    observation = observation,
    tileSet = tileSet,
    entireBoundingBox5Days = entireBoundingBox5Days,
)

/**
 * Snow depth, rain-snow and lightning layers carry no rain band, so their rainbandFeatureId stays
 * null. Layers keep the order the server sent.
 */
internal fun MapSnowDepthResponse.toMapSnowDepth() =
    MapSnowDepth(observation, dataList.map { MapLayer(it.time, it.tileSet, it.layer) })

internal fun MapRainSnowResponse.toMapRainSnow() =
    MapRainSnow(observation, dataList.map { MapLayer(it.time, it.tileSet, it.layer) })

internal fun MapThunderResponse.toMapLightning() =
    MapLightning(observation, dataList.map { MapLayer(it.time, it.tileSet, it.layer) })

/**
 * rainbandObservation is null and rainbandPresent is false when the response has no rain band
 * block. present must be exactly true, so a null flag also reads as absent.
 */
internal fun MapRainResponse.toMapRain() = MapRain(
    observation = observation,
    layers = dataList.map { MapLayer(it.time, it.tileSet, it.layer, it.rainband?.featureId) },
    rainbandObservation = rainband?.observation,
    rainbandPresent = rainband?.present == true,
)
