/*
 * Reads and writes the top-level snow-depth payload, a JSON object whose "features" array goes to
 * a list adapter for Feature taken from the Moshi instance. Unknown keys are skipped. Unlike the
 * WeatherList reader, "features" is required here: an explicit null or an absent key makes
 * fromJson throw rather than return.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RadarSnowDepthResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarSnowDepthResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("features")

  private val listOfFeatureAdapter: JsonAdapter<List<RadarSnowDepthResponse.Feature>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RadarSnowDepthResponse.Feature::class.java), emptySet(), "features")

  override fun fromJson(reader: JsonReader): RadarSnowDepthResponse {
    var features: List<RadarSnowDepthResponse.Feature>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null is rejected at the key itself, so the error carries that path. The case
        // of a missing key is checked separately after endObject.
        0 -> features = listOfFeatureAdapter.fromJson(reader) ?: throw Util.unexpectedNull("features",
            "features", reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // features is still null only if the key never appeared. For example, {"other":1} reaches this
    // throw after "other" has been skipped.
    return RadarSnowDepthResponse(
        features = features ?: throw Util.missingProperty("features", "features", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RadarSnowDepthResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("features")
    listOfFeatureAdapter.toJson(writer, value_.features)
    writer.endObject()
  }

  /**
   * 44 = 21-character prefix + 22-character type name + 1 closing parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RadarSnowDepthResponse").append(')') }
}
