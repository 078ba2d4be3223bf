/*
 * Converts GetWarnResponse.ResultSet to and from a JSON object whose single required key "Result"
 * holds an array of Result objects. The array goes through a List<Result> adapter that hands each
 * element to Moshi's Result adapter, so an error in any element stops the whole read.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetWarnResponse_ResultSetJsonAdapter(moshi: Moshi) : JsonAdapter<GetWarnResponse.ResultSet>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Result")

    /**
     * The list type is built with Types.newParameterizedType because a class literal cannot carry
     * the element type of List<Result>.
     */
    private val resultListAdapter: JsonAdapter<List<GetWarnResponse.Result>> = moshi.adapter(Types.newParameterizedType(List::class.java, GetWarnResponse.Result::class.java), emptySet(), "result")

    override fun toJson(writer: JsonWriter, value: GetWarnResponse.ResultSet?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Result")
        resultListAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): GetWarnResponse.ResultSet? {
        var result: List<GetWarnResponse.Result>? = null
        var hasResult0 = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An empty array is accepted and yields an empty list; only a JSON null or a
                    // missing key fails.
                    result = resultListAdapter.fromJson(reader)
                    if (result == null) {
                        throw Util.unexpectedNull("result", "Result", reader)
                    }
                    hasResult0 = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetWarnResponse.ResultSet(
                result = if (hasResult0) result!! else throw Util.missingProperty("result", "Result", reader)
        )
    }

    /**
     * 47 = 21 + 25 for "GetWarnResponse.ResultSet" + 1.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("GetWarnResponse.ResultSet").append(')')
    }
}
