/*
 * Serializes MapSnowDepthResponse to a JSON object holding "observation" and "dataList", and
 * parses it back. While reading, each key is located through the options table. The observation
 * goes to a String adapter and the list goes to an adapter Moshi builds for
 * List<MapSnowDepthResponse.Data>. The object is assembled only after endObject, once both values
 * are known. Writing emits observation first, then dataList, and neither field may be null on
 * either path.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@ExperimentalStdlibApi
class MapSnowDepthResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MapSnowDepthResponse>() {
  /**
   * The indexes returned by selectName follow this order, 0 for "observation" and 1 for
   * "dataList", and the when branches in fromJson rely on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("observation",
      "dataList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "observation")

  /**
   * Moshi picks the element adapter for MapSnowDepthResponse.Data through this List type, so the
   * format of each entry is set by that adapter, not here.
   */
  private val listOfDataAdapter: JsonAdapter<List<MapSnowDepthResponse.Data>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MapSnowDepthResponse.Data::class.java),
      emptySet(), "dataList")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MapSnowDepthResponse").append(')') }

  override fun fromJson(reader: JsonReader): MapSnowDepthResponse {
    var observation: String? = null
    var dataList: List<MapSnowDepthResponse.Data>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected as unexpected, separate from the missing-key error
        // raised after the loop.
        0 -> observation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("observation",
            "observation", reader)
        1 -> dataList = listOfDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dataList",
            "dataList", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unrecognized keys are skipped along with their full value, so extra fields in the
          // payload are tolerated; a repeated known key overwrites the earlier value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Any key still null at this point was never present; for example, {"dataList":[]} parses the
    // list but then fails because observation is missing.
    return MapSnowDepthResponse(
        observation = observation ?: throw Util.missingProperty("observation", "observation",
            reader),
        dataList = dataList ?: throw Util.missingProperty("dataList", "dataList", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MapSnowDepthResponse?) {
    // Writing null is not supported directly and throws; wrapping with nullSafe() handles it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("observation")
    stringAdapter.toJson(writer, value_.observation)

    writer.name("dataList")
    listOfDataAdapter.toJson(writer, value_.dataList)

    writer.endObject()
  }
}
