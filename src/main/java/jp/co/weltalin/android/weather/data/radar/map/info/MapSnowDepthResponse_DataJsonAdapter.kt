/*
 * Parses and writes one MapSnowDepthResponse.Data, a JSON object of three strings under "time",
 * "tileset" and "layer". All three values go through the same Moshi String adapter. fromJson
 * stores each value in a nullable local as its key appears, in any order. It checks that all three
 * were seen before constructing Data. toJson writes the keys back in the fixed order time,
 * tileset, layer.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@ExperimentalStdlibApi
class MapSnowDepthResponse_DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MapSnowDepthResponse.Data>() {
  /**
   * The when in fromJson maps index 0 to time, 1 to tileset and 2 to layer; the key "tileset" is
   * lowercase, while the property is tileSet.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("time", "tileset", "layer")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "time")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("MapSnowDepthResponse.Data").append(')') }

  override fun fromJson(reader: JsonReader): MapSnowDepthResponse.Data {
    var time: String? = null
    var tileSet: String? = null
    var layer: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
            reader)
        // A null value under "tileset" fails here, and the error reports the property name tileSet
        // with the JSON name tileset.
        1 -> tileSet = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tileSet",
            "tileset", reader)
        2 -> layer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layer", "layer",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader aligned on the next key,
          // whatever shape the unknown value has.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // A missing key throws missingProperty for that field; for example,
    // {"tileset":"s","layer":"l"} fails on time.
    return MapSnowDepthResponse.Data(
        time = time ?: throw Util.missingProperty("time", "time", reader),
        tileSet = tileSet ?: throw Util.missingProperty("tileSet", "tileset", reader),
        layer = layer ?: throw Util.missingProperty("layer", "layer", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MapSnowDepthResponse.Data?) {
    // Null is refused rather than written; callers that need it should use nullSafe().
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
