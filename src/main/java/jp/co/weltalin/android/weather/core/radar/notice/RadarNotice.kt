package jp.co.weltalin.android.weather.core.radar.notice

/**
 * A notice shown on the radar; an empty message shows nothing.
 */
data class RadarNotice(
    val message: String,
    val url: String?,
) {
    companion object {
        private val DEFAULT = RadarNotice(message = "", url = null)

        fun default(): RadarNotice = DEFAULT
    }
}

interface RadarNoticeRepository {
    suspend fun radarNotice(): Result<RadarNotice>
}
