/*
 * Wraps a CurrentLocation flow as a cold Flow<Point>; every collect subscribes to the source again
 * through a new LocationPointCollector, so collectors share no state.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import com.mapbox.geojson.Point
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import jp.co.weltalin.android.weather.core.common.geolocation.CurrentLocation

fun Flow<CurrentLocation>.mapLocationPoint(): Flow<Point> = LocationPointFlow(this)

class LocationPointFlow(
    private val source: Flow<CurrentLocation>,
) : Flow<Point> {
    override suspend fun collect(collector: FlowCollector<Point>) {
        source.collect(LocationPointCollector(collector))
    }
}
