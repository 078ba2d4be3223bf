/*
 * A cold Flow that re-collects the source on each collection and emits telemetry flags through
 * TelemetryMapCollector.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TelemetryMapFlow(private val source: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(TelemetryMapCollector(collector))
    }
}
