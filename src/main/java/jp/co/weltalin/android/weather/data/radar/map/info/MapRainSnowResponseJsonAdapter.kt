/*
 * Converts a MapRainSnowResponse to and from a JSON object with the keys "observation" and
 * "dataList". fromJson reads the object in one pass. It matches each key against the options table
 * and hands each value to a String adapter or to a list adapter for the nested Data entries. The
 * response is built only after the object closes. toJson writes both keys in a fixed order, and
 * both fields must be non-null in either direction.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@ExperimentalStdlibApi
class MapRainSnowResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MapRainSnowResponse>() {
  /**
   * Index order here must match the when branches in fromJson: 0 is "observation" and 1 is
   * "dataList".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("observation",
      "dataList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "observation")

  /**
   * Built from the parameterized type List<Data>, so each element is read and written by whatever
   * adapter Moshi resolves for MapRainSnowResponse.Data.
   */
  private val listOfDataAdapter: JsonAdapter<List<MapRainSnowResponse.Data>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MapRainSnowResponse.Data::class.java),
      emptySet(), "dataList")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MapRainSnowResponse").append(')') }

  override fun fromJson(reader: JsonReader): MapRainSnowResponse {
    var observation: String? = null
    var dataList: List<MapRainSnowResponse.Data>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key fails here at once, rather than leaving the field unset and
        // failing later as missing.
        0 -> observation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("observation",
            "observation", reader)
        1 -> dataList = listOfDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dataList",
            "dataList", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes nested objects or arrays whole, so an extra key such as
          // "extra":[1,2] is passed over cleanly; if a known key repeats, the last value wins.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // A key that never appeared leaves its local null and is reported as a missing property; for
    // example, {"observation":"x"} fails on dataList.
    return MapRainSnowResponse(
        observation = observation ?: throw Util.missingProperty("observation", "observation",
            reader),
        dataList = dataList ?: throw Util.missingProperty("dataList", "dataList", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MapRainSnowResponse?) {
    // Null is refused instead of written as JSON null; callers that need null output must wrap
    // this adapter with nullSafe().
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
