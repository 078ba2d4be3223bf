/*
 * Reads and writes the ResultSet wrapper, an object whose only known key, "Result", holds a list
 * of Result objects, each parsed by the Result adapter Moshi resolves for the list's element type.
 * The list is required: fromJson throws if it is null or absent, and toJson writes it back under
 * the same key.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetTyphoonResponse_ResultSetJsonAdapter(moshi: Moshi) :
        JsonAdapter<GetTyphoonResponse.ResultSet>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Result")

    private val listOfResultAdapter: JsonAdapter<List<GetTyphoonResponse.Result>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    GetTyphoonResponse.Result::class.java), emptySet(), "result")

    /**
     * 50 is the exact length: 21 for the prefix, 28 for the type name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("GetTyphoonResponse.ResultSet").append(')')
    }

    override fun fromJson(reader: JsonReader): GetTyphoonResponse.ResultSet {

        var result: List<GetTyphoonResponse.Result>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted and gives an empty list; only a null or absent Result
                // fails, and a repeated Result key keeps the later list.
                0 -> result = listOfResultAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("result", "Result", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Any other key is skipped whole, its value included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetTyphoonResponse.ResultSet(
                result = result ?: throw Util.missingProperty("result", "Result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetTyphoonResponse.ResultSet?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Result")
        listOfResultAdapter.toJson(writer, value_.result)
        writer.endObject()
    }
}
