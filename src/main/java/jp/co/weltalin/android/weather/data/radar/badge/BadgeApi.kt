package jp.co.weltalin.android.weather.data.radar.badge

import jp.co.weltalin.android.weather.core.common.config.isLibraryTarget
import jp.co.weltalin.android.weather.core.radar.badge.RadarBadges
import retrofit2.http.GET

interface BadgeApi {
    @GET("radar/badge.json")
    suspend fun getBadges(): RadarBadgeResponse
}

/**
 * Badges not meant for this library version give none; a module with an unknown color is dropped.
 */
internal fun RadarBadgeResponse.toRadarBadges(): RadarBadges {
    if (library != null && !isLibraryTarget(library.min, library.max, library.list)) {
        return RadarBadges.empty()
    }
    return RadarBadges(
        radarBadges = module.orEmpty().mapNotNull { module ->
            RadarBadges.BadgeColor.findByName(module.color)?.let { color ->
                RadarBadges.RadarBadge(mode = module.mode, id = module.id, label = module.label, color = color)
            }
        },
    )
}
