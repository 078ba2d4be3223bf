/*
 * Copies the weather JSON field for field into a Weather, turning each forecast into a
 * Weather.Forecast in the same order, with no defaults applied.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Weather
import jp.co.weltalin.android.yjtop.network.api.json.WeatherJson

class WeatherMapper : Function<WeatherJson, Weather> {
    override fun apply(json: WeatherJson): Weather = Weather(
        json.isRegistered, json.jis, json.lat, json.lon, json.areaName, json.weather.currentTemperature,
        json.weather.forecasts.map {
            Weather.Forecast(it.day, it.highestTemperature, it.imageUrl, it.lowestTemperature, it.precipitationRate)
        }
    )
}
