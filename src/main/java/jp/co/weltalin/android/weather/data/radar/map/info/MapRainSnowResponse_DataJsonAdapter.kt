/*
 * Reads and writes one MapRainSnowResponse.Data as a JSON object with three string keys: "time",
 * "tileset" and "layer". A single String adapter from Moshi serves all three values. fromJson
 * collects each value into a nullable local while it scans the keys, so key order in the input
 * does not matter. It then builds Data once the object ends, and toJson always writes time,
 * tileset and layer in that order.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@ExperimentalStdlibApi
class MapRainSnowResponse_DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MapRainSnowResponse.Data>() {
  /**
   * Positions 0, 1 and 2 map to time, tileset and layer in fromJson; the JSON key is lowercase
   * "tileset", although the property is tileSet.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("time", "tileset", "layer")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "time")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("MapRainSnowResponse.Data").append(')') }

  override fun fromJson(reader: JsonReader): MapRainSnowResponse.Data {
    var time: String? = null
    var tileSet: String? = null
    var layer: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
            reader)
        // The error names both the property tileSet and the JSON key tileset, so a failure message
        // shows both spellings.
        1 -> tileSet = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tileSet",
            "tileset", reader)
        2 -> layer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layer", "layer",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are dropped together with their whole value, even when that value is a
          // nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Any of the three keys left absent triggers missingProperty; for example,
    // {"time":"t","layer":"l"} fails on tileSet.
    return MapRainSnowResponse.Data(
        time = time ?: throw Util.missingProperty("time", "time", reader),
        tileSet = tileSet ?: throw Util.missingProperty("tileSet", "tileset", reader),
        layer = layer ?: throw Util.missingProperty("layer", "layer", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MapRainSnowResponse.Data?) {
    // Null input is refused; wrap the adapter with nullSafe() to read or write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("time")
    stringAdapter.toJson(writer, value_.time)

    writer.name("tileset")
    stringAdapter.toJson(writer, value_.tileSet)

    writer.name("layer")
    stringAdapter.toJson(writer, value_.layer)

    writer.endObject()
  }
}
