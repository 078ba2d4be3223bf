/*
 * Converts the rain-risk ResultSet object to and from JSON. Its only recognised key is "Result",
 * which holds a list of Result objects. fromJson walks the object's keys, passes that list to a
 * list adapter obtained from Moshi, and skips every other key. toJson writes the same single key
 * back.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GetRainRiskResponse_ResultSetJsonAdapter(moshi: Moshi) :
  JsonAdapter<GetRainRiskResponse.ResultSet>() {
  /**
   * Index 0 of this table is "Result", so selectName returns 0 for that key and -1 for any unknown
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Result")

  private val resultAdapter: JsonAdapter<List<GetRainRiskResponse.Result>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GetRainRiskResponse.Result::class.java),
      emptySet(), "result")

  override fun fromJson(reader: JsonReader): GetRainRiskResponse.ResultSet {
    // Stays null if the key is absent, and ResultSet is built from it without any check. If the
    // key appears twice, the later list wins.
    var result: List<GetRainRiskResponse.Result>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> result = resultAdapter.fromJson(reader)
        else -> {
          // An unmatched selectName leaves the name unread, so it is skipped here before its
          // value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetRainRiskResponse.ResultSet(
        result = result
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetRainRiskResponse.ResultSet?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Result")
    // The "Result" key is written every time, whatever the list holds.
    resultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }

  override fun toString(): String = buildString(51) {
    append("GeneratedJsonAdapter(").append("GetRainRiskResponse.ResultSet").append(')')
  }
}
