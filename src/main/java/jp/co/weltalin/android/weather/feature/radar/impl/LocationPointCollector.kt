/*
 * Converts each CurrentLocation into a Mapbox Point and forwards it downstream; LocationPointFlow
 * installs one per collect.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import com.mapbox.geojson.Point
import kotlinx.coroutines.flow.FlowCollector
import jp.co.weltalin.android.weather.core.common.geolocation.CurrentLocation

class LocationPointCollector(
    private val collector: FlowCollector<Point>
) : FlowCollector<CurrentLocation> {
    override suspend fun emit(value: CurrentLocation) {
        // fromLngLat takes longitude first, per GeoJSON order.
        collector.emit(value.run { Point.fromLngLat(longitude, latitude) })
    }
}
