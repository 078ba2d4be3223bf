/*
 * A flat-map step that resolves the ViewModel for each radar mode through the delegate and
 * forwards its messages.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.radar.RadarMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ModeMessageFlatMapTransform(
    private val delegate: RadarActivityDelegateImpl,
) {
    /**
     * emitAll suspends until that mode's message flow completes or collection is cancelled.
     */
    suspend operator fun invoke(
        collector: FlowCollector<String>,
        it: RadarMode,
    ) = collector.emitAll(delegate.resolveModeViewModel(it).messageFlow())
}
