/*
 * Converts a GetIndexResponse.Item to and from a JSON object with a string under Code and an array
 * of Day objects under Day. The array goes to a list adapter that Moshi builds for
 * List<GetIndexResponse.Day>. That adapter reads each element with the adapter Moshi holds for
 * Day, so an error inside any day surfaces from this fromJson. Both keys are required and must be
 * non-null, while unknown keys are skipped. toJson writes Code and then Day.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetIndexResponse_ItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetIndexResponse.Item>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Code", "Day")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "code")

    /**
     * The list adapter, and the Day adapter it depends on, are resolved once here rather than on
     * each parse.
     */
    private val dayListAdapter: JsonAdapter<List<GetIndexResponse.Day>> =
        moshi.adapter<List<GetIndexResponse.Day>>(Types.newParameterizedType(List::class.java,
        GetIndexResponse.Day::class.java), emptySet(), "day")

    public override fun fromJson(reader: JsonReader): GetIndexResponse.Item {
        var code: String? = null
        var day: List<GetIndexResponse.Day>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "Code",
                            reader)
                }
                1 -> {
                    // Only a JSON null for Day is rejected here. An empty array passes and yields
                    // an empty list.
                    day = dayListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("day", "Day",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // code is checked before day, so an object missing both keys reports Code.
        return GetIndexResponse.Item(
                code = code ?: throw Util.missingProperty("code", "Code", reader),
                day = day ?: throw Util.missingProperty("day", "Day", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GetIndexResponse.Item?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("Day")
        dayListAdapter.toJson(writer, value_.day)
        writer.endObject()
    }

    /**
     * The capacity 43 equals the length of the string built below.
     */
    public override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("GetIndexResponse.Item").append(')')
        }
}
