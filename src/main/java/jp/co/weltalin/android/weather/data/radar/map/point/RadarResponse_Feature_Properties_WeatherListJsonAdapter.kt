/*
 * Reads a JSON object with a single "weather" array into a WeatherList and writes it back, passing
 * the array to a list adapter taken from the Moshi instance. Reading is lenient: if "weather" is
 * missing or null, the result is a WeatherList whose weather is null, and every other key is
 * skipped.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class RadarResponse_Feature_Properties_WeatherListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarResponse.Feature.Properties.WeatherList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("weather")

  private val listOfWeatherAdapter:
      JsonAdapter<List<RadarResponse.Feature.Properties.Weather>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RadarResponse.Feature.Properties.Weather::class.java), emptySet(), "weather")

  override fun fromJson(reader: JsonReader):
      RadarResponse.Feature.Properties.WeatherList {
    var weather: List<RadarResponse.Feature.Properties.Weather>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for "weather" and -1 for any other key. On -1 the name is still unread,
      // so skipName must run before skipValue. If "weather" appears twice, the later value
      // overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> weather = listOfWeatherAdapter.fromJson(reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RadarResponse.Feature.Properties.WeatherList(
        weather = weather
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: RadarResponse.Feature.Properties.WeatherList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("weather")
    listOfWeatherAdapter.toJson(writer, value_.weather)
    writer.endObject()
  }

  /**
   * The capacity of 66 is the exact length of the result: 21 characters for the prefix, 44 for the
   * type name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(66) {
      append("GeneratedJsonAdapter(").append("RadarResponse.Feature.Properties.WeatherList").append(')') }
}
