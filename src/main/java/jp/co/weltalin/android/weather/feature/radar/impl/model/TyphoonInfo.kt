package jp.co.weltalin.android.weather.feature.radar.impl.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The typhoons now active, one page each.
 *
 * @property title sheet heading naming every typhoon
 */
data class TyphoonInfo(
    val title: String,
    val details: List<TyphoonDetail>,
) {
    /**
     * Values the server gave no number for read "---".
     *
     * @property id typhoon number with the year, e.g. "202410"
     * @property number number within the year; not a number for a tropical depression
     * @property category number shown in the name, as [number]
     * @property typhoonName name given to the typhoon
     */
    @Parcelize
    data class TyphoonDetail(
        val id: String,
        val number: String,
        val category: String,
        val typhoonName: String,
        val name: String,
        val nameEnglish: String,
        val code: String,
        val pressure: String,
        val speed: String,
        val windSpeed: String,
        val instantWindSpeed: String,
        val imageUrl: String,
        val forecasts: List<TyphoonForecast>,
    ) : Parcelable

    /**
     * @property time ms since the Epoch
     * @property title intensity class at that time
     * @property isEstimate an estimate of the past, not a forecast
     */
    @Parcelize
    data class TyphoonForecast(
        val time: Long,
        val title: String,
        val direction: String,
        val centerPressure: String,
        val windSpeed: String,
        val instantWindSpeed: String,
        val isEstimate: Boolean,
    ) : Parcelable
}
