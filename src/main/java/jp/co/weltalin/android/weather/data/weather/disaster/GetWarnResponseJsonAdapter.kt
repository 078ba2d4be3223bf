/*
 * Reads and writes the top-level warning response, whose only key is "ResultSet". Unlike the
 * rain-risk adapters, this property is required, so parsing fails rather than producing null. The
 * body of ResultSet is delegated to its own adapter from Moshi. toJson writes the one key back.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetWarnResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetWarnResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ResultSet")

  private val resultSetAdapter: JsonAdapter<GetWarnResponse.ResultSet> =
      moshi.adapter(GetWarnResponse.ResultSet::class.java, emptySet(), "resultSet")

  override fun fromJson(reader: JsonReader): GetWarnResponse {
    var resultSet: GetWarnResponse.ResultSet? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "ResultSet" is present but holds JSON null, parsing stops with an unexpected-null
        // error naming both the Kotlin and JSON names.
        0 -> {
          resultSet = resultSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultSet",
              "ResultSet", reader)
        }
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetWarnResponse(
        resultSet = resultSet ?: throw Util.missingProperty("resultSet", "ResultSet", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetWarnResponse?) {
    // Passing null is rejected; a nullSafe() wrapper is needed to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ResultSet")
    resultSetAdapter.toJson(writer, value_.resultSet)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("GetWarnResponse").append(')')
  }
}
