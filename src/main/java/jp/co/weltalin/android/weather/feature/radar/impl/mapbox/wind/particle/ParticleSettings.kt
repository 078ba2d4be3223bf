package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.particle

/** How the wind particles look and move: [count] particles of [pointSize] px, each living [maxAge] frames. */
class ParticleSettings(
    val count: Int,
    val pointSize: Float,
    val maxAge: Int,
    /** Degrees moved per frame for 1 m/s. */
    val speedFactor: Double,
) {
    companion object {
        fun create(density: Float) = ParticleSettings(count = 3000, pointSize = 1.5f * density, maxAge = 60, speedFactor = 0.0005)
    }
}
