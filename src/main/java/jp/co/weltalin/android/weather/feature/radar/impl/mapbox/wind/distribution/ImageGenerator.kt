package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.distribution

import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.radar.map.wind.WindMesh
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.MapProjection
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * Draws a model's wind speed as RGBA pixels of [width] x [height] over the model's area: columns
 * evenly in longitude, rows in Mercator spacing from north to south (the image source stretches
 * the image between its corners), coloured by speed as the wind graph colours it.
 */
internal class ImageGenerator(
    private val modelProperties: WindInfo.ModelProperties,
    private val width: Int,
    private val height: Int,
) {
    /** Grid row of each image row, worked out once. */
    private var rowLatitudes: DoubleArray = DoubleArray(0)

    fun initialize() {
        val top = MapProjection.latitudeToY(modelProperties.endLat, 1.0)
        val bottom = MapProjection.latitudeToY(modelProperties.startLat, 1.0)
        rowLatitudes = DoubleArray(height) { MapProjection.yToLatitude(top + (bottom - top) * (it + 0.5) / height, 1.0) }
    }

    /** Null when the mesh has no grid. */
    fun generate(mesh: WindMesh): ByteArray? {
        if (mesh.width <= 0 || mesh.height <= 0 || width <= 0 || height <= 0) return null
        val pixels = ByteArray(width * height * 4)
        for (row in 0 until height) {
            val latitude = rowLatitudes.getOrElse(row) { mesh.north }
            val gridRow = ((mesh.north - latitude) / (mesh.north - mesh.south) * (mesh.height - 1))
                .roundToInt().coerceIn(0, mesh.height - 1)
            for (column in 0 until width) {
                val gridColumn = (column.toDouble() / (width - 1).coerceAtLeast(1) * (mesh.width - 1)).roundToInt()
                val index = gridRow * mesh.width + gridColumn
                val color = colorOf(hypot(mesh.u[index], mesh.v[index]))
                val offset = (row * width + column) * 4
                pixels[offset] = (color shr 16 and 0xFF).toByte()
                pixels[offset + 1] = (color shr 8 and 0xFF).toByte()
                pixels[offset + 2] = (color and 0xFF).toByte()
                pixels[offset + 3] = ALPHA
            }
        }
        return pixels
    }

    fun release() {
        rowLatitudes = DoubleArray(0)
    }

    private fun colorOf(speed: Float): Int = when {
        speed < 2f -> 0xB3E5FC
        speed < 5f -> 0x81D4FA
        speed < 8f -> 0x4FC3F7
        speed < 11f -> 0xFFF176
        speed < 15f -> 0xFFD54F
        speed < 20f -> 0xFFB74D
        speed < 25f -> 0xFF8A65
        speed < 30f -> 0xE57373
        else -> 0xBA68C8
    }

    private companion object {
        /** The layer shows the image half transparent over the map. */
        const val ALPHA = 0x99.toByte()
    }
}
