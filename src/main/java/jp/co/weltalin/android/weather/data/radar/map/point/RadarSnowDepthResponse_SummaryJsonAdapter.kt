/*
 * Reads the "summary" object into a Summary holding its "message" string through Moshi's String
 * adapter, and writes it back as an object with one member. "message" must be present and
 * non-null: a null value throws at the key, an absent one throws after the object closes, and any
 * other key is skipped.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RadarSnowDepthResponse_SummaryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarSnowDepthResponse.Summary>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "message")

  override fun fromJson(reader: JsonReader): RadarSnowDepthResponse.Summary {
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The null check here turns a literal null into an error instead of storing it, so message
        // stays null only when the key is absent.
        0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"message":"x","extra":true} gives Summary("x"), while {} throws here.
    return RadarSnowDepthResponse.Summary(
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RadarSnowDepthResponse.Summary?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }

  /**
   * 52 = 21 + 30 + 1 characters.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RadarSnowDepthResponse.Summary").append(')') }
}
