/*
 * Turns each upstream value into its telemetry-enabled flag and passes that Boolean downstream.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import kotlinx.coroutines.flow.FlowCollector
import radarconfig.BadgeClickedSource

internal class TelemetryMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The upstream must emit only non-null BadgeClickedSource values, or this cast throws.
        collector.emit((value as BadgeClickedSource).isTelemetryEnabled())
    }
}
