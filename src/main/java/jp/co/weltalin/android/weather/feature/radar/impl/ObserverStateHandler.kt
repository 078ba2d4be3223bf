package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.radar.settings.RadarExperienceState

// The emitted state is not used.
internal fun ObserverStateHandler(): suspend (RadarExperienceState) -> Unit = {
}
