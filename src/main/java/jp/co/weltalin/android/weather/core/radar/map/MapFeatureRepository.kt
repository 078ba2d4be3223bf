package jp.co.weltalin.android.weather.core.radar.map

interface MapFeatureRepository {
    /** The GeoJSON of a linear rain band, as the server sends it. */
    suspend fun rainband(featureId: String): Result<String>
}
