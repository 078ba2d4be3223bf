/*
 * Maps the radar mode and map location state to a View visibility constant for the center marker.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import android.view.View
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel.MapLocationState

internal fun centerMarkerVisibility(

    state: MapLocationState,

    mode: RadarMode,

): Int = when {

    // Typhoon mode hides the marker whatever the location state is.
    mode == RadarMode.TYPHOON -> View.GONE

    state == MapLocationState.MATCH_CENTER_FINE -> View.GONE

    else -> View.VISIBLE

}
