/*
 * Declares the Retrofit calls for the wind layer's model info, its mesh image and the wind at a
 * point, and maps their results into core models. MeshMapper turns the mesh bytes into u and v
 * arrays scaled to a model's vector range. PointMapper turns the point response into statuses and
 * picks the one at the info's base time. ModelData carries one model's properties and times while
 * the info is put together.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import android.graphics.BitmapFactory
import jp.co.weltalin.android.weather.core.common.time.DateTimeParser
import jp.co.weltalin.android.weather.core.radar.map.wind.PointWind
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.radar.map.wind.WindMesh
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import kotlin.math.roundToInt

interface MapWindApi {
    @GET("info")
    suspend fun getInfo(
        @Query("appid") appid: String,
        @Query("models") models: String,
        @Query("limit") limit: Int,
    ): MapWindInfoResponse

    /** The mesh as a PNG: red is u, green is v. */
    @GET("mesh")
    suspend fun getMesh(
        @Query("appid") appid: String,
        @Query("model") model: String,
        @Query("time") time: String,
        @Query("basetime") baseTimeStr: String,
    ): ResponseBody

    @GET("point")
    suspend fun getPoint(
        @Query("appid") appid: String,
        @Query("model") model: String,
        @Query("coordinates") coordinates: String,
        @Query("basetime") baseTimeStr: String,
        @Query("since") since: String,
        @Query("until") until: String,
    ): MapWindPointResponse
}

/** One model's part of the info while the whole is put together. */
internal class ModelData(
    val properties: WindInfo.ModelProperties,
    val validTime: Long,
    val timeList: List<Long>,
) {
    val baseTime: Long get() = properties.baseTime
}

/**
 * Channel values 0..255 of the mesh image stand for minVectorValue..maxVectorValue.
 */
internal object MeshMapper {
    fun map(bytes: ByteArray, property: WindInfo.ModelProperties, time: Long): WindMesh {
        // decodeByteArray gives null for bytes that are not an image, and requireNotNull then
        // throws IllegalArgumentException.
        val bitmap = requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) { "mesh is not an image" }
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        // Pixels come as ARGB ints in row-major order, width per row, so index i is column i %
        // width of row i / width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val range = property.maxVectorValue - property.minVectorValue
        // Red (bits 16 to 23) scales linearly onto the model's range. With min -40 and max 40 the
        // range is 80, so red 0 gives -40, red 255 gives 40 and red 51 gives -40 + 0.2 * 80 = -24.
        // The v array does the same with green (bits 8 to 15).
        val u = FloatArray(pixels.size) { property.minVectorValue + ((pixels[it] shr 16) and 0xFF) / 255f * range }
        val v = FloatArray(pixels.size) { property.minVectorValue + ((pixels[it] shr 8) and 0xFF) / 255f * range }
        return WindMesh(
            model = property.model, observation = property.baseTime, time = time, width = width, height = height,
            u = u, v = v, north = property.endLat, south = property.startLat, west = property.startLon, east = property.endLon,
        )
    }
}

/**
 * The wind at a point over time; "now" is the step at the info's base time (else the first).
 */
internal object PointMapper {
    fun map(response: MapWindPointResponse, windInfo: WindInfo): PointWind {
        val parser = DateTimeParser.instance()
        val statuses = response.features.first().properties.weatherList.weather.map {
            // A speed text that is not a number becomes 0, while speedString keeps the text as
            // sent. roundToInt sends ties up, so 2.5 gives a roundedSpeed of 3.
            val speed = it.speed.toFloatOrNull() ?: 0f
            PointWind.WindStatus(
                type = PointWind.StatusType.fromName(it.type.uppercase()),
                time = parser.parse(it.date),
                speed = speed,
                roundedSpeed = speed.roundToInt().toFloat(),
                speedString = it.speed,
                directionAngle = it.directionAngle.toFloat(),
                directionExpression = it.directionExpression,
                overview = it.overview.orEmpty(),
            )
        }
        // The origin is the first status whose parsed time equals the info's base time; when none
        // does, indexOfFirst's -1 becomes 0.
        val origin = statuses.indexOfFirst { it.time == windInfo.baseTime }.coerceAtLeast(0)
        return PointWind(originIndex = origin, statusList = statuses)
    }
}
