/*
 * Converts the "properties" object into Properties by reading two required members: "summary"
 * through a Summary adapter and "weatherList" through a list adapter of Weather. Both adapters are
 * obtained once from the Moshi instance. The keys may arrive in any order, because each goes into
 * its own local until endObject. fromJson then checks both, so input lacking either one throws
 * instead of giving a partial object. toJson writes summary before weatherList.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RadarSnowDepthResponse_PropertiesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarSnowDepthResponse.Properties>() {
  /**
   * selectName returns the position in this list, 0 for "summary" and 1 for "weatherList", which
   * matches the when branches below. Reordering these names means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("summary", "weatherList")

  private val summaryAdapter: JsonAdapter<RadarSnowDepthResponse.Summary> =
      moshi.adapter(RadarSnowDepthResponse.Summary::class.java, emptySet(), "summary")

  private val listOfWeatherAdapter: JsonAdapter<List<RadarSnowDepthResponse.Weather>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RadarSnowDepthResponse.Weather::class.java), emptySet(), "weatherList")

  override fun fromJson(reader: JsonReader): RadarSnowDepthResponse.Properties {
    var summary: RadarSnowDepthResponse.Summary? = null
    var weatherList: List<RadarSnowDepthResponse.Weather>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> summary = summaryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("summary",
            "summary", reader)
        1 -> weatherList = listOfWeatherAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weatherList",
            "weatherList", reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key checks run in argument order, so if both keys are absent, the summary error
    // is the one thrown.
    return RadarSnowDepthResponse.Properties(
        summary = summary ?: throw Util.missingProperty("summary", "summary", reader),
        weatherList = weatherList ?: throw Util.missingProperty("weatherList", "weatherList",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RadarSnowDepthResponse.Properties?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("summary")
    summaryAdapter.toJson(writer, value_.summary)
    writer.name("weatherList")
    listOfWeatherAdapter.toJson(writer, value_.weatherList)
    writer.endObject()
  }

  /**
   * 55 = 21 + 33 + 1 characters.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("RadarSnowDepthResponse.Properties").append(')') }
}
