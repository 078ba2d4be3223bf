/*
 * Converts a GetIndexResponse.ResultSet, an object whose single key, Result, holds an array of
 * Result objects. This is the outermost of the shown levels ResultSet, Result, Item and Day, and
 * each level's array is read by the adapter Moshi returns for its list type. Result is required
 * and non-null, other keys are skipped, and toJson writes only Result.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetIndexResponse_ResultSetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetIndexResponse.ResultSet>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Result")

    /**
     * The element type given to Types.newParameterizedType decides which adapter reads each array
     * element, so it must stay the same as the property's element type.
     */
    private val resultListAdapter: JsonAdapter<List<GetIndexResponse.Result>> =
        moshi.adapter<List<GetIndexResponse.Result>>(Types.newParameterizedType(List::class.java,
        GetIndexResponse.Result::class.java), emptySet(), "result")

    public override fun fromJson(reader: JsonReader): GetIndexResponse.ResultSet {
        var result: List<GetIndexResponse.Result>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    result = resultListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                            "Result", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace before the null check. A missing Result is
        // therefore reported only after the whole object has been read.
        reader.endObject()
        return GetIndexResponse.ResultSet(
                result = result ?: throw Util.missingProperty("result", "Result", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GetIndexResponse.ResultSet?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Result")
        resultListAdapter.toJson(writer, value_.result)
        writer.endObject()
    }

    /**
     * The capacity 48 equals the length of the string built below.
     */
    public override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("GetIndexResponse.ResultSet").append(')')
        }
}
