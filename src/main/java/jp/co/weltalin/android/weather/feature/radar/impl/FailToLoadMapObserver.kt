/*
 * Forwards one radar mode's fail-to-load flow into a collector, pairing each value with that mode.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import jp.co.weltalin.android.weather.core.radar.RadarMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

internal suspend fun FlowCollector<Pair<RadarMode, Boolean>>.emitFailToLoad(

    delegate: RadarActivityDelegateImpl,

    mode: RadarMode,

) {

    // emitAll suspends until the mode's flow completes.
    emitAll(delegate.resolveModeViewModel(mode).failToLoadFlow().map { mode to it })

}
