package jp.co.weltalin.android.weather.feature.radar.impl

import radarconfig.RadarExperienceState

// The emitted state is not used.
internal fun ObserverStateHandler(): suspend (RadarExperienceState) -> Unit = {
}
