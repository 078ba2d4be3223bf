package jp.co.weltalin.android.weather.feature.common.config

/** The host's Mapbox settings: the access token the map is loaded with. */
data class MapboxConfig(val accessToken: String)

interface MapboxConfigProvider {
    fun mapboxConfig(): MapboxConfig
}
