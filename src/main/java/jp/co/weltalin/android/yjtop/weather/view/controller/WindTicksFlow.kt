/*
 * Converts each WindInfo from the source into time ruler ticks through the controller's wind
 * formatter. Nothing runs until it is collected, and each collection collects the source again.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo
import jp.co.weltalin.android.yjtop.weather.view.wind.TimeRulerTicks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WindTicksFlow(
    private val source: Flow<WindInfo>,
    private val controller: WindSheetController
) : Flow<TimeRulerTicks> {

    override suspend fun collect(collector: FlowCollector<TimeRulerTicks>) {
        // Values are converted and emitted one at a time, so a slow downstream collector delays
        // the next source value.
        source.collect { info ->
            collector.emit(controller.windFormatter.createTicks(info))
        }
    }
}
