package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.radar.RadarMode

private suspend inline fun RadarViewModel.sendBadgeClicked(mode: RadarMode, id: String) {
    when (mode) {
        // RAIN records no click; every other mode stores the id through its own repository call.
        RadarMode.RAIN -> Unit
        RadarMode.TYPHOON -> {
            radarSettingsRepository.typhoonClicked(id)
        }
        RadarMode.WIND -> {
            radarSettingsRepository.windClicked(id)
        }
        RadarMode.LIGHTNING -> {
            radarSettingsRepository.lightningClicked(id)
        }
        RadarMode.RAIN_SNOW -> {
            radarSettingsRepository.rainSnowClicked(id)
        }
        RadarMode.SNOW_DEPTH -> {
            radarSettingsRepository.snowDepthClicked(id)
        }
    }
}
