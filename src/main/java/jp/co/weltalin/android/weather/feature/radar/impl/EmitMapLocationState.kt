/*
 * Derives a MapLocationState from location accuracy, the current location and the map center, then
 * emits it. mapLocationTransform packages this as the three-argument receiver lambda that kotlinx
 * combineTransform accepts.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.feature.permission.location.Locations
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel.MapLocationState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.hypot

internal fun mapLocationTransform(): suspend FlowCollector<MapLocationState>.(Locations.Accuracy, Point?, Point) -> Unit =
    { accuracy, location, center -> emitMapLocationState(accuracy, location, center) }

private suspend inline fun FlowCollector<RadarViewModel.MapLocationState>.emitMapLocationState(
    locationAccuracy: Locations.Accuracy,
    currentLocation: Point?,
    mapCenter: Point,
) {
    val mapLocationState = when {
        // NONE is checked before any distance, so without permission a known location is ignored.
        locationAccuracy == Locations.Accuracy.NONE -> {
            MapLocationState.NO_PERMISSION
        }
        // The current location counts as the map center when it is within 0.001 degrees of it
        currentLocation?.let {
            // Distance is taken in raw degrees: an offset of 0.0005 on both axes gives about
            // 0.000707, which matches. A null location yields null, so the check fails and the
            // else branch runs.
            hypot(
                x = it.latitude() - mapCenter.latitude(),
                y = it.longitude() - mapCenter.longitude()
            )
        }.let { it != null && it < 0.001 } -> {
            when (locationAccuracy) {
                Locations.Accuracy.FINE -> MapLocationState.MATCH_CENTER_FINE
                else -> MapLocationState.MATCH_CENTER_COARSE
            }
        }
        else -> {
            when (locationAccuracy) {
                Locations.Accuracy.FINE -> MapLocationState.PERMITTED_FINE
                else -> MapLocationState.PERMITTED_COARSE
            }
        }
    }
    emit(mapLocationState)
}
