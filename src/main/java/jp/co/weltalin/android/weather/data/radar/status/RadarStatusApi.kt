package jp.co.weltalin.android.weather.data.radar.status

import jp.co.weltalin.android.weather.core.common.config.isLibraryTarget
import jp.co.weltalin.android.weather.core.radar.status.RadarStatus
import java.time.OffsetDateTime
import retrofit2.http.GET

interface RadarStatusApi {
    @GET("radar/status.json")
    suspend fun getRadarStatus(): RadarStatusResponse
}

/**
 * Uses the first mode entry meant for this library version; null when none is.
 */
internal fun toRadarStatus(response: RadarStatusResponse, now: OffsetDateTime = OffsetDateTime.now()): RadarStatus? {
    val mode = response.mode.orEmpty().firstOrNull {
        it.library == null || isLibraryTarget(it.library.min, it.library.max, it.library.list)
    } ?: return null
    return RadarStatus(
        isWindAvailable = mode.wind?.show == true,
        isRainSnowAvailable = mode.rainSnow.isOpen(now),
        isSnowDepthAvailable = mode.snowDepth.isOpen(now),
    )
}

/** Open from start up to (not including) end; a missing end leaves it open. */
private fun RadarStatusResponse.ModeDuration?.isOpen(now: OffsetDateTime): Boolean {
    val start = this?.start?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() } ?: return false
    val end = end?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
    return !now.isBefore(start) && (end == null || now.isBefore(end))
}
