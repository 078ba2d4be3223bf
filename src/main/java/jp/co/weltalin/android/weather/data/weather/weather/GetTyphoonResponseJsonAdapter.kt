/*
 * Converts the top-level GetTyphoonResponse, a JSON object whose single key, ResultSet, holds a
 * nested object. That nested object is handed to the adapter Moshi returns for
 * GetTyphoonResponse.ResultSet. fromJson requires ResultSet to be present and non-null and skips
 * other keys. toJson wraps the nested object in an object with that one key.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetTyphoonResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetTyphoonResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ResultSet")

  /**
   * Resolved once in the constructor. Any exception thrown while reading the nested object
   * propagates out of fromJson.
   */
  private val resultSetAdapter: JsonAdapter<GetTyphoonResponse.ResultSet> =
      moshi.adapter<GetTyphoonResponse.ResultSet>(GetTyphoonResponse.ResultSet::class.java,
      emptySet(), "resultSet")

  public override fun fromJson(reader: JsonReader): GetTyphoonResponse {
    var resultSet: GetTyphoonResponse.ResultSet? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A second ResultSet key overwrites the first, and a JSON null fails here.
          resultSet = resultSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultSet",
              "ResultSet", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} reaches this point with resultSet still null and throws for ResultSet.
    return GetTyphoonResponse(
        resultSet = resultSet ?: throw Util.missingProperty("resultSet", "ResultSet", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: GetTyphoonResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ResultSet")
    resultSetAdapter.toJson(writer, value_.resultSet)
    writer.endObject()
  }

  /**
   * The capacity 40 equals the length of the string built below.
   */
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("GetTyphoonResponse").append(')')
    }
}
