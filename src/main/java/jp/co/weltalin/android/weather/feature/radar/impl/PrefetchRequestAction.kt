/*
 * Picks a map center and passes it to the given radar mode's view model, doing nothing when no
 * center is found.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import com.mapbox.geojson.Point
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.PrefetchRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun prefetchRequestAction(

    delegate: RadarActivityDelegateImpl,

    request: PrefetchRequest,

    mode: RadarMode,

) {

    // Without a request center this reads the current center at once; otherwise it waits on the
    // center flow, and a timeout yields null and returns early.
    val center: Point =

        (if (!request.hasCenter()) {

            delegate.getRadarViewModel().currentCenter()

        } else {

            // Waits at most 500 ms for the first known center
            withTimeoutOrNull(500L) { delegate.getRadarViewModel().centerFlow().first() }

        }) ?: return

    // Reached only with a non-null center.
    delegate.resolveModeViewModel(mode).setCenter(center)

}
