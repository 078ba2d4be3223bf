package jp.co.weltalin.android.weather.feature.radar.impl.mode

import com.mapbox.geojson.Point
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * What the radar screen reads from the view model of the mode on show. A mode without one of
 * these keeps the default.
 */
interface RainModeDataSource {
    /** Time of the frame chosen on the time slider, with its offset from "now"; null before data. */
    fun timeFlow(): Flow<Pair<Long, Int>?> = flowOf(null)

    /** True when the mode's map data could not be loaded. */
    fun failToLoadFlow(): Flow<Boolean> = flowOf(false)

    /** Message shown over the map for the mode; empty for none. */
    fun messageFlow(): Flow<String> = flowOf("")

    /** The map's center moved to [point]. */
    fun setCenter(point: Point) {}
}
