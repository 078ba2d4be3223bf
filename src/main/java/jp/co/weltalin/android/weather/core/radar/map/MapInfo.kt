package jp.co.weltalin.android.weather.core.radar.map

/**
 * One time step of a radar map: the tile set and the layer in it.
 *
 * @property rainbandFeatureId rain band shown at this time, if any (rain only)
 */
data class MapLayer(
    val time: String,
    val tileSet: String,
    val layer: String,
    val rainbandFeatureId: String? = null,
)

/**
 * @property rainbandPresent whether a linear rain band was observed at [rainbandObservation]
 */
data class MapRain(
    val observation: String,
    val layers: List<MapLayer>,
    val rainbandObservation: String?,
    val rainbandPresent: Boolean,
) {
    fun hasData(): Boolean = layers.isNotEmpty()
}

data class MapRainSnow(val observation: String, val layers: List<MapLayer>) {
    fun hasData(): Boolean = layers.isNotEmpty()
}

data class MapSnowDepth(val observation: String, val layers: List<MapLayer>) {
    fun hasData(): Boolean = layers.isNotEmpty()
}

data class MapLightning(val observation: String, val layers: List<MapLayer>) {
    fun hasData(): Boolean = layers.isNotEmpty()
}

/**
 * @property hasTyphoon whether a typhoon is present now
 * @property entireBoundingBox5Days bounds that hold the 5-day forecast of every typhoon
 */
data class MapTyphoon(
    val hasTyphoon: Boolean,
    val observation: String,
    val tileSet: String,
    val entireBoundingBox5Days: String,
)

interface MapInfoRepository {
    suspend fun typhoon(): Result<MapTyphoon>
    suspend fun snowDepth(): Result<MapSnowDepth>
    suspend fun rainSnow(): Result<MapRainSnow>
    suspend fun lightning(): Result<MapLightning>
    suspend fun rain(): Result<MapRain>
}
