/*
 * Forwards one radar mode's time flow into a collector, emitting null before its first value.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.radar.RadarMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart

internal suspend fun FlowCollector<Pair<Long, Int>?>.emitMapTime(

    delegate: RadarActivityDelegateImpl,

    mode: RadarMode,

) {

    // onStart makes null the first item the collector sees, even if the time flow never emits.
    emitAll(delegate.resolveModeViewModel(mode).timeFlow().onStart { emit(null) })

}
