/*
 * Reads and writes MapSnowCoverResponse as a JSON object with two string fields. fromJson matches
 * each name to an index in options, reads the value with the shared stringAdapter, and builds the
 * object only after endObject. It throws when either field is null or missing. toJson writes both
 * fields in a fixed order and rejects a null value.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class MapSnowCoverResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MapSnowCoverResponse>() {
  /**
   * The positions here, 0 and 1, are the when branches in fromJson, so the order must match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("observation", "tileset")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "observation")

  public override fun fromJson(reader: JsonReader): MapSnowCoverResponse? {
    var observation: String? = null
    var tileset: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for names not in options, so unknown fields are skipped rather than
      // treated as errors.
      when (reader.selectName(options)) {
        0 -> observation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("observation",
            "observation", reader)

        1 -> tileset = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tileset",
            "tileset", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a field appears twice, the last value wins; if it never appears, missingProperty throws
    // with the reader's path.
    return MapSnowCoverResponse(
        observation = observation ?: throw Util.missingProperty("observation", "observation",
            reader),
        tileset = tileset ?: throw Util.missingProperty("tileset", "tileset", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MapSnowCoverResponse?) {
    if (value_ == null) {
      // A nullable value must be written through nullSafe() instead of this adapter directly.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("observation")
    stringAdapter.toJson(writer, value_.observation)
    writer.name("tileset")
    stringAdapter.toJson(writer, value_.tileset)
    writer.endObject()
  }

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MapSnowCoverResponse").append(')')
  }
}
