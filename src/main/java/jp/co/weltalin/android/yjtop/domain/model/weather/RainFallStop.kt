/*
 * Models a rain forecast: the current state, when rain starts and stops, a message, and a list of
 * forecast entries. The two factories build placeholder instances with blank fields and an empty
 * list, and differ only in the message. Validity depends only on whether the forecast list has
 * entries. isOutOfArea combines that with the sentinel message, so createEmpty gives an instance
 * that is invalid but not out of area.
 */
package jp.co.weltalin.android.yjtop.domain.model.weather

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

data class RainFallStop(
    val now: Now,
    val rainfall: Rainfall,
    val rainstop: Rainstop,
    val message: String,
    val weatherList: List<Weather>
) {

    data class Now(
        val time: String,
        val rainfall: Boolean
    )

    data class Rainfall(
        val rainfall: Boolean,
        val time: String,
        val timeLeft: Int,
        val rain: Float,
        val rainsnow: Int,
        val strength: String
    )

    data class Rainstop(
        val rainstop: Boolean,
        val time: String,
        val timeLeft: Int,
        val rainsnow: Int
    )

    data class Weather(
        val forecast: Boolean,
        val date: String,
        val rain: Float,
        val rainsnow: Int,
        val strength: String
    )

    /**
     * Lint-only constraint on the Int rainsnow codes; with SOURCE retention it has no runtime
     * effect.
     */
    @IntDef(RainSnow.NONE, RainSnow.RAIN, RainSnow.SNOW, RainSnow.RAIN_OR_SNOW)
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    annotation class RainSnow {
        companion object {
            const val NONE = 0
            const val RAIN = 3
            const val SNOW = 6
            const val RAIN_OR_SNOW = 4
        }
    }

    companion object {

        /**
         * Sentinel message that isOutOfArea compares against with string equality.
         */
        private const val OUT_OF_AREA = "Out Of Area."

        /**
         * Both factories set rainsnow to RAIN, not NONE, even though no data is present.
         */
        fun createEmpty(): RainFallStop {
            return RainFallStop(
                now = Now(
                    time = "",
                    rainfall = false
                ),
                rainfall = Rainfall(
                    rainfall = false,
                    time = "",
                    timeLeft = 0,
                    rain = 0f,
                    rainsnow = RainSnow.RAIN,
                    strength = ""
                ),
                rainstop = Rainstop(
                    rainstop = false,
                    time = "",
                    timeLeft = 0,
                    rainsnow = RainSnow.RAIN
                ),
                message = "",
                weatherList = emptyList()
            )
        }

        fun createOutOfArea(): RainFallStop {
            return RainFallStop(
                now = Now(
                    time = "",
                    rainfall = false
                ),
                rainfall = Rainfall(
                    rainfall = false,
                    time = "",
                    timeLeft = 0,
                    rain = 0f,
                    rainsnow = RainSnow.RAIN,
                    strength = ""
                ),
                rainstop = Rainstop(
                    rainstop = false,
                    time = "",
                    timeLeft = 0,
                    rainsnow = RainSnow.RAIN
                ),
                message = OUT_OF_AREA,
                weatherList = emptyList()
            )
        }
    }

    /**
     * Linear scan for the entry with the largest rain; the strict less-than keeps the first on
     * ties, so rains [1.0, 2.5, 2.5] return the second entry.
     */
    fun getWeatherRainMax(): Weather? {
        val iterator = weatherList.iterator()
        if (!iterator.hasNext()) {
            return null
        }
        var maxElem = iterator.next()
        // A single entry is returned without reading its rain.
        if (!iterator.hasNext()) {
            return maxElem
        }
        var maxRain = maxElem.rain
        do {
            val e = iterator.next()
            val rain = e.rain
            if (maxRain.compareTo(rain) < 0) {
                maxElem = e
                maxRain = rain
            }
        } while (iterator.hasNext())
        return maxElem
    }

    fun hasRain(): Boolean {
        val cur = getWeatherRainMax()
        // rain is a non-null Float, so the null check only catches an empty list. For rains [0.0,
        // 0.0] the maximum is 0.0 and the result is false.
        return cur?.rain != null && cur.rain > 0.0f
    }

    fun isOutOfArea(): Boolean {
        // An instance with a non-empty list is never out of area, whatever its message.
        return !isValid() && message == OUT_OF_AREA
    }

    fun isValid(): Boolean {
        return weatherList.isNotEmpty()
    }
}
