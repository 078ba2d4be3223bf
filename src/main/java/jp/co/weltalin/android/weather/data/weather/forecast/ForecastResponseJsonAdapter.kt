/*
 * Reads and writes ForecastResponse, whose JSON form is an object with one required "forecast"
 * key. The nested object is handed to the ForecastResponse.Forecast adapter that Moshi supplies
 * when this adapter is built, and every other key is skipped.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForecastResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ForecastResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("forecast")

  private val forecastAdapter: JsonAdapter<ForecastResponse.Forecast> =
    moshi.adapter(ForecastResponse.Forecast::class.java, emptySet(), "forecast")

  override fun fromJson(reader: JsonReader): ForecastResponse {
    var forecast: ForecastResponse.Forecast? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with an explicit null fails here at once, while an absent key is only
        // caught after endObject, when the result is built.
        0 -> forecast = forecastAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("forecast", "forecast", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ForecastResponse(
        forecast = forecast ?: throw Util.missingProperty("forecast", "forecast", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ForecastResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("forecast")
    forecastAdapter.toJson(writer, value_.forecast)
    writer.endObject()
  }

  /**
   * 38 is the exact length: 21 for the prefix, 16 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("ForecastResponse").append(')')
  }
}
