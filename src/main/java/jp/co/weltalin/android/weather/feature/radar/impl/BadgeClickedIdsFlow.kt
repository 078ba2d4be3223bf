/*
 * Exposes a Flow<BadgeClickedSource> as a cold flow of BadgeClickedIds: each collect subscribes to
 * the source again and wraps the caller's collector in BadgeClickedIdsCollector, so values map
 * one-to-one in the collecting coroutine.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import jp.co.weltalin.android.weather.core.radar.settings.BadgeClickedSource

fun Flow<BadgeClickedSource>.mapSettingsToBadgeClickedIds(): Flow<RadarViewModel.BadgeClickedIds> = BadgeClickedIdsFlow(this)

class BadgeClickedIdsFlow(
    private val source: Flow<BadgeClickedSource>
) : Flow<RadarViewModel.BadgeClickedIds> {
    override suspend fun collect(collector: FlowCollector<RadarViewModel.BadgeClickedIds>) {
        source.collect(BadgeClickedIdsCollector(collector))
    }
}
