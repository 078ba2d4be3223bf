/*
 * Converts a GetIndexResponse.Day to and from a JSON object whose four keys, Date, Value,
 * TelopDetail and TelopSimple, each hold a string. fromJson gathers the four values into local
 * variables as the keys arrive, in any order. It builds the Day only after the object closes, so
 * every key must be present and non-null. toJson writes the same four keys back in a fixed order.
 * Beyond its key table and one String adapter, which fromJson never changes, the instance keeps no
 * state between calls.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetIndexResponse_DayJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetIndexResponse.Day>() {
    /**
     * The position of each name here is the index that selectName returns, so the when branches 0
     * to 3 must keep this order. Adding a key means adding a matching branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Date", "Value", "TelopDetail",
        "TelopSimple")

    /**
     * This single String adapter, looked up once in the constructor, serves all four keys.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "date")

    public override fun fromJson(reader: JsonReader): GetIndexResponse.Day {
        var date: String? = null
        var value_: String? = null
        var telopDetail: String? = null
        var telopSimple: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated key is not an error, because the later value overwrites the
                    // earlier one. If the adapter returns null, as for a JSON null, parsing fails
                    // here before the object is finished.
                    date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date",
                            "Date", reader)
                }
                1 -> {
                    value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                            "Value", reader)
                }
                2 -> {
                    telopDetail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("telopDetail",
                            "TelopDetail", reader)
                }
                3 -> {
                    telopSimple = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("telopSimple",
                            "TelopSimple", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value leaves the reader at the next key.
                    // Extra fields in the input are therefore ignored and are not kept for toJson.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each elvis throws for a key that never appeared, naming the property and its JSON key.
        // Arguments are checked in order, so an object holding only Date and Value fails at
        // telopDetail.
        return GetIndexResponse.Day(
                date = date ?: throw Util.missingProperty("date", "Date", reader),
                value = value_ ?: throw Util.missingProperty("value__", "Value", reader),
                telopDetail = telopDetail ?: throw Util.missingProperty("telopDetail",
                        "TelopDetail", reader),
                telopSimple = telopSimple ?: throw Util.missingProperty("telopSimple",
                        "TelopSimple", reader)
        )
    }

    /**
     * Every property is written as held, so the output always has all four keys, even if the input
     * had extra ones.
     */
    public override fun toJson(writer: JsonWriter, value_: GetIndexResponse.Day?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("Value")
        stringAdapter.toJson(writer, value_.value)
        writer.name("TelopDetail")
        stringAdapter.toJson(writer, value_.telopDetail)
        writer.name("TelopSimple")
        stringAdapter.toJson(writer, value_.telopSimple)
        writer.endObject()
    }

    /**
     * The capacity 42 is exactly the length of GeneratedJsonAdapter(GetIndexResponse.Day), so the
     * builder never has to grow.
     */
    public override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("GetIndexResponse.Day").append(')')
        }
}
