/*
 * Maps the object holding the "result" list to ForecastResponse.Forecast and back, with "result"
 * the only key kept. The list goes through an adapter built from Types.newParameterizedType, so
 * Moshi knows the element type is ForecastResponse.Result.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ForecastResponse_ForecastJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ForecastResponse.Forecast>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val resultListAdapter: JsonAdapter<List<ForecastResponse.Result>> =
    moshi.adapter(Types.newParameterizedType(List::class.java, ForecastResponse.Result::class.java),
        emptySet(), "result")

  override fun fromJson(reader: JsonReader): ForecastResponse.Forecast {
    var result: List<ForecastResponse.Result>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null list fails here at once, and a missing "result" key fails only after endObject.
        // An empty array is accepted and gives an empty list.
        0 -> result = resultListAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("result", "result", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ForecastResponse.Forecast(
        result = result ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ForecastResponse.Forecast?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultListAdapter.toJson(writer, value_.result)
    writer.endObject()
  }

  /**
   * 47 is the exact length: 21 for the prefix, 25 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(").append("ForecastResponse.Forecast").append(')')
  }
}
