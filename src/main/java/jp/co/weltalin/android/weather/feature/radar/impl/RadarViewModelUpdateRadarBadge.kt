/*
 * Wraps RadarViewModel.updateRadarBadge as a suspend function value of three arguments; each
 * invoke forwards mode, badges and clicked ids unchanged to the held view model.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.badge.RadarBadges

internal class RadarViewModelUpdateRadarBadge(
    private val receiver: RadarViewModel
) : suspend (RadarMode, RadarBadges, RadarViewModel.BadgeClickedIds) -> Unit {
    override suspend fun invoke(
        radarMode: RadarMode,
        badges: RadarBadges,
        badgeClickedIds: RadarViewModel.BadgeClickedIds,
    ) {
        receiver.updateRadarBadge(radarMode, badges, badgeClickedIds)
    }
}
