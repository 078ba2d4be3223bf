/*
 * Stores a clicked badge id in radar settings, under the field for the given radar mode.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.settings.RadarSettingsRepository

internal suspend fun RadarSettingsRepository.sendBadgeClicked(mode: RadarMode, id: String) {
    when (mode) {
        // RAIN has no clicked-id field in BadgeClickedIds, so its clicks are dropped without
        // touching settings.
        RadarMode.RAIN -> Unit
        RadarMode.TYPHOON -> {
            updateBadgeClickedIdTyphoon(id)
        }
        RadarMode.WIND -> {
            updateBadgeClickedIdWind(id)
        }
        RadarMode.LIGHTNING -> {
            updateBadgeClickedIdLightning(id)
        }
        RadarMode.RAIN_SNOW -> {
            updateBadgeClickedIdRainSnow(id)
        }
        RadarMode.SNOW_DEPTH -> {
            updateBadgeClickedIdSnowDepth(id)
        }
    }
}
