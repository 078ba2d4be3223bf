package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.particle

import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.radar.map.wind.WindMesh
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Particles carried by the wind of a mesh over the part of the map on show: positions in
 * longitude/latitude, moved each frame by the mesh's u (east) and v (north) where they are; a
 * particle that leaves the area or grows old starts again at a random place.
 */
class WindParticleSystem(
    private var mesh: WindMesh,
    private val west: Double,
    private val south: Double,
    private val east: Double,
    private val north: Double,
    private val random: Random = Random.Default,
) {
    private var longitudes = DoubleArray(0)
    private var latitudes = DoubleArray(0)
    private var ages = IntArray(0)

    fun isReady(): Boolean = longitudes.isNotEmpty() && east > west && north > south

    fun updateMesh(mesh: WindMesh) {
        this.mesh = mesh
    }

    fun longitudes(): DoubleArray = longitudes

    fun latitudes(): DoubleArray = latitudes

    fun seed(settings: ParticleSettings) {
        longitudes = DoubleArray(settings.count) { west + random.nextDouble() * (east - west) }
        latitudes = DoubleArray(settings.count) { south + random.nextDouble() * (north - south) }
        ages = IntArray(settings.count) { random.nextInt(settings.maxAge.coerceAtLeast(1)) }
    }

    /** Moves every particle one frame on. */
    fun step(settings: ParticleSettings) {
        for (i in longitudes.indices) {
            val index = meshIndex(longitudes[i], latitudes[i])
            ages[i]++
            if (index == null || ages[i] > settings.maxAge) {
                longitudes[i] = west + random.nextDouble() * (east - west)
                latitudes[i] = south + random.nextDouble() * (north - south)
                ages[i] = 0
                continue
            }
            longitudes[i] += mesh.u[index] * settings.speedFactor
            latitudes[i] += mesh.v[index] * settings.speedFactor
        }
    }

    private fun meshIndex(longitude: Double, latitude: Double): Int? {
        if (longitude !in west..east || latitude !in south..north) return null
        if (longitude !in mesh.west..mesh.east || latitude !in mesh.south..mesh.north) return null
        val column = ((longitude - mesh.west) / (mesh.east - mesh.west) * (mesh.width - 1)).roundToInt()
        val row = ((mesh.north - latitude) / (mesh.north - mesh.south) * (mesh.height - 1)).roundToInt()
        return row * mesh.width + column
    }
}

/** Makes the particles for the area the map shows now; null while the map has no size. */
object WindParticleFactory {
    fun create(mapView: MapView, mapboxMap: MapboxMap, windInfo: WindInfo, windMesh: WindMesh): WindParticleSystem? {
        if (mapView.width <= 0 || mapView.height <= 0) return null
        val bounds = mapboxMap.coordinateBoundsZoomForCameraUnwrapped(
            com.mapbox.maps.CameraOptions.Builder().build(),
        ).bounds
        return WindParticleSystem(
            mesh = windMesh,
            west = maxOf(bounds.west(), windMesh.west),
            south = maxOf(bounds.south(), windMesh.south),
            east = minOf(bounds.east(), windMesh.east),
            north = minOf(bounds.north(), windMesh.north),
        ).also { it.seed(ParticleSettings.create(mapView.resources.displayMetrics.density)) }
    }
}
