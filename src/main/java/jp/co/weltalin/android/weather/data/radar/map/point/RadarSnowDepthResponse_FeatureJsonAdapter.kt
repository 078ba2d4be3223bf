/*
 * Maps each element of the "features" array to a Feature. The element is an object whose only kept
 * key is "properties", and the nested object goes to a Properties adapter taken from the Moshi
 * instance. A null "properties" value and an absent key both make fromJson throw, so each returned
 * Feature holds non-null properties. toJson writes exactly one "properties" member.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RadarSnowDepthResponse_FeatureJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarSnowDepthResponse.Feature>() {
  private val options: JsonReader.Options = JsonReader.Options.of("properties")

  private val propertiesAdapter: JsonAdapter<RadarSnowDepthResponse.Properties> =
      moshi.adapter(RadarSnowDepthResponse.Properties::class.java, emptySet(), "properties")

  override fun fromJson(reader: JsonReader): RadarSnowDepthResponse.Feature {
    var properties: RadarSnowDepthResponse.Properties? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Any key other than "properties" gives -1 and is consumed together with its value, so extra
      // fields in the input do not stop parsing.
      when (reader.selectName(options)) {
        0 -> properties = propertiesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("properties",
            "properties", reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RadarSnowDepthResponse.Feature(
        properties = properties ?: throw Util.missingProperty("properties", "properties", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RadarSnowDepthResponse.Feature?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("properties")
    propertiesAdapter.toJson(writer, value_.properties)
    writer.endObject()
  }

  /**
   * 52 = 21 + 30 + 1 characters.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RadarSnowDepthResponse.Feature").append(')') }
}
