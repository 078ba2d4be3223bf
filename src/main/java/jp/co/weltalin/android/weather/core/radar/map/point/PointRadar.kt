package jp.co.weltalin.android.weather.core.radar.map.point

import jp.co.weltalin.android.weather.core.common.time.DateTimeParser

/**
 * Rain at one place over time.
 *
 * @property announceText summary sentence, e.g. when rain starts or stops
 * @property updateTime time of the current observation (ms since the Epoch)
 * @property currentIndex index of the current observation in [points]
 */
data class PointRadar(
    val announceText: String,
    val updateTime: Long,
    val currentIndex: Int,
    val points: List<Point>,
) {
    /**
     * @property time ms since the Epoch
     * @property rain precipitation in mm/h
     * @property strengthText how strong, as the server words it ("－" for none)
     */
    data class Point(
        val time: Long,
        val rain: Double,
        val rainType: RainType,
        val strengthText: String,
    )

    val isValid: Boolean get() = currentIndex in points.indices

    /** Offset of the last (furthest forecast) point. */
    val latestOffset: Int get() = points.lastIndex - currentIndex

    /** The point [offset] steps from now; null outside the list. */
    fun getItem(offset: Int): Point? = points.getOrNull(currentIndex + offset)

    /**
     * Index of the first forecast point where rain starts (none now) or stops (rain now): the
     * moment [announceText] speaks of; -1 when it neither starts nor stops.
     */
    val targetIndex: Int
        get() {
            val raining = points.getOrNull(currentIndex)?.let { it.rain > 0.0 } ?: return -1
            return (currentIndex + 1 until points.size).firstOrNull { (points[it].rain > 0.0) != raining } ?: -1
        }

    companion object {
        val EMPTY = PointRadar("", 0L, 0, emptyList())

        fun empty(): PointRadar = EMPTY
    }
}

/**
 * Snow depth at one place, observed and forecast.
 */
data class PointSnowDepth(
    val displayText: String,
    val entries: List<Entry>,
) {
    /**
     * @property type kind of the value as the server names it (observed or forecast)
     */
    data class Entry(
        val time: String,
        val value: SnowDepthValue,
        val type: String,
    ) {
        /** [time] in ms since the Epoch. */
        val frameTime: Long get() = DateTimeParser.instance().parse(time)
    }

    /** The latest observed entry is "now"; forecasts follow it. */
    val currentIndex: Int get() = entries.indexOfLast { it.type != "forecast" }.coerceAtLeast(0)

    /** The entry [offset] steps from "now"; null outside the list. */
    fun snowDepthAt(offset: Int): Entry? = entries.getOrNull(currentIndex + offset)

    /** Time of the latest observation (ms since the Epoch); 0 without entries. */
    fun observedTime(): Long = entries.getOrNull(currentIndex)?.frameTime ?: 0L

    sealed interface SnowDepthValue {
        data object NoSnowDepth : SnowDepthValue

        data class SnowDepthAmount(val centimeters: Int) : SnowDepthValue
    }

    companion object {
        val EMPTY = PointSnowDepth("", emptyList())

        fun empty(): PointSnowDepth = EMPTY

        /** A depth of zero or less means no snow. */
        fun amountOf(depth: Int): SnowDepthValue =
            if (depth > 0) SnowDepthValue.SnowDepthAmount(depth) else SnowDepthValue.NoSnowDepth

        fun SnowDepthValue.isAmount(): Boolean = this is SnowDepthValue.SnowDepthAmount

        /** The depth in cm; null for no snow. */
        fun SnowDepthValue.amountOf(): Int? = (this as? SnowDepthValue.SnowDepthAmount)?.centimeters

        fun SnowDepthValue.amountOr(default: Int): Int = amountOf() ?: default
    }
}

interface MapPointRepository {
    suspend fun pointRadar(latitude: Double, longitude: Double): Result<PointRadar>

    suspend fun pointSnowDepth(latitude: Double, longitude: Double): Result<PointSnowDepth>
}
