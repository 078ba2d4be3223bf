/*
 * Chooses how the current-location marker is drawn from the location permission state, the radar
 * mode and whether a snapshot is in progress.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel.MapLocationState

internal fun resolveCurrentLocationMarkerType(
    state: MapLocationState,
    mode: RadarMode,
    isSnapshotting: Boolean,
): MapboxManager.CurrentLocationMarkerType = if (isSnapshotting) {
    // Snapshotting overrides every state, so no marker is drawn while a snapshot is taken.
    MapboxManager.CurrentLocationMarkerType.NONE
} else {
    when (state) {
        MapLocationState.NO_PERMISSION -> MapboxManager.CurrentLocationMarkerType.NONE
        MapLocationState.PERMITTED_COARSE,
        MapLocationState.MATCH_CENTER_COARSE,
        -> MapboxManager.CurrentLocationMarkerType.RING
        MapLocationState.MATCH_CENTER_FINE -> MapboxManager.CurrentLocationMarkerType.POINT
        // Fine permission without a center match shows a point only in TYPHOON mode; any other
        // mode gives NONE.
        MapLocationState.PERMITTED_FINE -> if (mode == RadarMode.TYPHOON) MapboxManager.CurrentLocationMarkerType.POINT else MapboxManager.CurrentLocationMarkerType.NONE
    }
}
