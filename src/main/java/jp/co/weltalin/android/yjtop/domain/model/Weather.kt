/*
 * Holds an area's registration flag, location and current temperature, plus a private raw list of
 * daily forecasts. Callers see only the forecasts for today and tomorrow. Both dates are
 * recomputed from a new Clock on every read, so the same instance can give a different result
 * after midnight.
 */
package jp.co.weltalin.android.yjtop.domain.model

import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

data class Weather(
        val isRegistered: Boolean,
        val jis: String,
        val lat: Double?,
        val lon: Double?,
        val areaName: String,
        val currentTemperature: Float?,
        private val forecastList: List<Forecast>
) : Serializable {
    companion object {
        /**
         * Placeholder with no area, no coordinates and no forecasts, so its forecasts property is
         * always null.
         */
        fun empty() = Weather(false, "", null, null, "", null, emptyList())
    }

    data class Forecast(
            val day: String,
            val highestTemperature: Int,
            val imageUrl: String,
            val lowestTemperature: Int,
            val precipitationRate: Int
    ) : Serializable

    private val todayString: String
        get() {
            val clock = Clock()
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(clock.now())
        }

    private val tomorrowString: String
        get() {
            val clock = Clock()
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(DateRequest(clock.currentDate()).addDays(1).toCalendar().time)
        }

    data class Forecasts(
            val today: Forecast,
            val tomorrow: Forecast
    )

    // Null unless forecasts for both today and tomorrow are present
    val forecasts: Forecasts?
        get() {
            /**
             * Takes the first entry for each day, so later duplicates are ignored, and a day
             * matches only if its text equals the yyyy-MM-dd string exactly.
             */
            val today = forecastList.firstOrNull { it.day == todayString } ?: return null
            val tomorrow = forecastList.firstOrNull { it.day == tomorrowString } ?: return null
            return Forecasts(today, tomorrow)
        }

}
