package jp.co.weltalin.android.weather.core.radar.map

import jp.co.weltalin.android.weather.core.common.time.DateTimeParser

/**
 * The typhoon map: the tile sets to show and the bounds that hold every typhoon's 5-day forecast.
 */
class TyphoonLayerSet(private val items: List<Item>, private val bounds: Bounds?, private val timestamp: Long? = null) {
    fun items(): List<Item> = items

    /** Observation time of the map (ms since the Epoch); null when unknown. */
    fun timestamp(): Long? = timestamp

    fun bounds(): Bounds? = bounds

    class Item(private val tilesetId: String) {
        fun tilesetId(): String = tilesetId

        override fun equals(other: Any?) = other is Item && other.tilesetId == tilesetId

        override fun hashCode() = tilesetId.hashCode()
    }

    class Bounds(private val west: Double, private val south: Double, private val east: Double, private val north: Double) {
        fun west() = west
        fun south() = south
        fun east() = east
        fun north() = north

        override fun equals(other: Any?) =
            other is Bounds && other.west == west && other.south == south && other.east == east && other.north == north

        override fun hashCode() = listOf(west, south, east, north).hashCode()
    }

    override fun equals(other: Any?) = other is TyphoonLayerSet && other.items == items && other.bounds == bounds

    override fun hashCode() = items.hashCode() * 31 + bounds.hashCode()

    companion object {
        private val EMPTY = TyphoonLayerSet(emptyList(), null)

        fun empty(): TyphoonLayerSet = EMPTY

        /**
         * No typhoon gives the empty set. The bounds text is "west,south,east,north" in degrees;
         * anything else gives no bounds.
         */
        fun of(typhoon: MapTyphoon): TyphoonLayerSet {
            if (!typhoon.hasTyphoon) return EMPTY
            val numbers = typhoon.entireBoundingBox5Days.split(',').mapNotNull { it.trim().toDoubleOrNull() }
            val bounds = if (numbers.size == 4) Bounds(numbers[0], numbers[1], numbers[2], numbers[3]) else null
            val timestamp = runCatching { DateTimeParser.instance().parse(typhoon.observation) }.getOrNull()
            return TyphoonLayerSet(listOf(Item(typhoon.tileSet)), bounds, timestamp)
        }
    }
}
