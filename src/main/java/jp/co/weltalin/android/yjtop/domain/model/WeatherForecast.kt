/*
 * Carries the hourly forecast for localJis with an optional current temperature; both this class
 * and Hour declare fixed serial version UIDs for Java serialization.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class WeatherForecast(
        val localJis: String,
        val temperatureNow: Float?,
        val hours: List<Hour>
 ) : Serializable {

    companion object {
        private const val serialVersionUID = -16041L
    }

    data class Hour(
            val time: Long,
            val probabilityOfPrecipitation: Int,
            val iconUrl: String,
            val temperature: Int
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -105L
        }
    }
}
