package jp.co.weltalin.android.weather.core.radar.status

/**
 * Which radar modes the server currently offers.
 */
data class RadarStatus(
    val isWindAvailable: Boolean,
    val isRainSnowAvailable: Boolean,
    val isSnowDepthAvailable: Boolean,
) {
    companion object {
        private val DEFAULT = RadarStatus(
            isWindAvailable = false,
            isRainSnowAvailable = false,
            isSnowDepthAvailable = false,
        )

        /** Before the status is known. */
        fun initial(): RadarStatus = DEFAULT

        /** When the status cannot be fetched: only the modes that need no switch. */
        fun default(): RadarStatus = DEFAULT
    }
}

interface RadarStatusRepository {
    suspend fun radarStatus(): Result<RadarStatus?>
}
