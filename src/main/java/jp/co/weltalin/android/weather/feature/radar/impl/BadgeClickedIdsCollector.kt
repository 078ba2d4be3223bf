/*
 * Turns each BadgeClickedSource settings value into RadarViewModel.BadgeClickedIds by copying its
 * five per-mode clicked ids, then hands it to the wrapped downstream collector;
 * BadgeClickedIdsFlow installs one of these on its source.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import kotlinx.coroutines.flow.FlowCollector
import jp.co.weltalin.android.weather.core.radar.settings.BadgeClickedSource

class BadgeClickedIdsCollector(
    private val collector: FlowCollector<RadarViewModel.BadgeClickedIds>,
) : FlowCollector<BadgeClickedSource> {
    override suspend fun emit(value: BadgeClickedSource) {
        // Emitting suspends the upstream collect until downstream has handled the value.
        collector.emit(
            value.run {
                RadarViewModel.BadgeClickedIds(
                    typhoon = typhoonClickedId,
                    wind = windClickedId,
                    lightning = lightningClickedId,
                    rainSnow = rainSnowClickedId,
                    snowDepth = snowDepthClickedId,
                )
            }
        )
    }
}
