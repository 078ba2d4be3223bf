/*
 * Data types and repository contracts for saved radar settings and for which radar features the
 * user has tried. The settings repository pairs a Flow of the whole BadgeClickedSource with one
 * suspending update for each of its fields. The experience repository pairs a Flow of
 * RadarExperienceState with one argument-free suspending call for each flag.
 */
package jp.co.weltalin.android.weather.core.radar.settings

import kotlinx.coroutines.flow.Flow

/**
 * Saved radar settings: the map zoom, finished guides, and the last badge id tapped per mode (a
 * badge whose id was tapped is not shown again).
 */
data class BadgeClickedSource(
    val zoomLevel: Double,
    val isFinishedTutorial: Boolean,
    val isFinishedTelemetry: Boolean,
    val typhoonClickedId: String,
    val windClickedId: String,
    val lightningClickedId: String,
    val rainSnowClickedId: String,
    val snowDepthClickedId: String,
)

interface RadarSettingsRepository {
    /**
     * Emits the whole settings record rather than single fields, so a collector sees every saved
     * value together.
     */
    fun getStream(): Flow<BadgeClickedSource>
    suspend fun updateZoomLevel(zoomLevel: Double)
    suspend fun updateBadgeClickedIdTyphoon(id: String)
    suspend fun updateBadgeClickedIdWind(id: String)
    suspend fun updateBadgeClickedIdLightning(id: String)
    suspend fun updateBadgeClickedIdRainSnow(id: String)
    suspend fun updateBadgeClickedIdSnowDepth(id: String)
    suspend fun updateIsFinishedTutorial(isFinished: Boolean)
    suspend fun updateIsFinishedTelemetry(isFinished: Boolean)
}

/**
 * Which radar features the user has already tried; each flag, once set, stays set.
 */
data class RadarExperienceState(
    val postButton: Boolean,
    val timeSeek: Boolean,
    val areaWeather: Boolean,
    val modeRain: Boolean,
    val modeTyphoon: Boolean,
    val modeWind: Boolean,
    val modeLightning: Boolean,
    val modeRainSnow: Boolean,
    val modeSnowDepth: Boolean,
    val expandRain: Boolean,
    val expandTyphoon: Boolean,
    val expandWind: Boolean,
    val expandSnowDepth: Boolean,
) {
    /**
     * default lists thirteen false values by position, one per field in declaration order, so
     * adding or reordering a field means editing this call too.
     */
    companion object {
        /** Nothing tried yet. */
        fun default(): RadarExperienceState =
            RadarExperienceState(false, false, false, false, false, false, false, false, false, false, false, false, false)
    }
}

/**
 * Each call takes no value, so through this interface a flag can only be marked as tried; no
 * method clears one.
 */
interface RadarExperienceRepository {
    suspend fun experiencedPostButton()
    suspend fun experiencedTimeSeek()
    suspend fun experiencedAreaWeather()
    suspend fun experiencedModeRain()
    suspend fun experiencedModeTyphoon()
    suspend fun experiencedModeWind()
    suspend fun experiencedModeLightning()
    suspend fun experiencedModeRainSnow()
    suspend fun experiencedExpandRain()
    suspend fun experiencedModeSnowDepth()
    suspend fun experiencedExpandSnowDepth()
    suspend fun experiencedExpandTyphoon()
    suspend fun experiencedExpandWind()
    fun getStream(): Flow<RadarExperienceState>
}
