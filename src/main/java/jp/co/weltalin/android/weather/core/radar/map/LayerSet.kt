package jp.co.weltalin.android.weather.core.radar.map

import jp.co.weltalin.android.weather.core.common.time.DateTimeParser

/**
 * The frames of a radar map in time order, and which one is "now".
 *
 * @property currentIndex frame of the latest observation; the time slider moves by offsets from it
 */
data class LayerSet(
    val currentIndex: Int,
    val list: List<Layer>,
) {
    data class Layer(
        val time: String,
        val tilesetId: String,
        val layerName: String,
        val rainbandFeatureId: String? = null,
    ) {
        /** [time] in ms since the Epoch. */
        val frameTime: Long get() = DateTimeParser.instance().parse(time)
    }

    /** Has a "now" frame to show. */
    val isValid: Boolean get() = currentIndex in list.indices

    /** Time of the "now" frame (ms since the Epoch); 0 without one. */
    val updateTime: Long get() = list.getOrNull(currentIndex)?.frameTime ?: 0L

    /** Offset of the last (furthest forecast) frame. */
    val latestOffset: Int get() = list.lastIndex - currentIndex

    /** The frame [offset] steps from "now"; null outside the list. */
    fun findEntry(offset: Int): Layer? = list.getOrNull(currentIndex + offset)

    companion object {
        /** No frames: nothing is shown. */
        val OFF = LayerSet(currentIndex = -1, list = emptyList())

        /**
         * "Now" is the last frame not later than [observation]; frames after it are forecasts.
         * Times compare as text, so they must share one format ("yyyyMMddHHmm").
         */
        fun of(observation: String, layers: List<MapLayer>): LayerSet {
            if (layers.isEmpty()) return OFF
            val sorted = layers.sortedBy { it.time }
            val current = sorted.indexOfLast { it.time <= observation }.coerceAtLeast(0)
            return LayerSet(current, sorted.map { Layer(it.time, it.tileSet, it.layer, it.rainbandFeatureId) })
        }
    }
}
