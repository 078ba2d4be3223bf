/*
 * Converts a MovingSpeed between JSON and its model. fromJson reads an object whose "0" key holds
 * the value and "@unit" key holds the unit, and toJson writes those same two keys back, so its
 * output parses again with this adapter. Both properties are strings and share one String adapter
 * taken from the Moshi instance passed in.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetTyphoonResponse_MovingSpeedJsonAdapter(moshi: Moshi) :
        JsonAdapter<GetTyphoonResponse.MovingSpeed>() {
    private val options: JsonReader.Options = JsonReader.Options.of("0", "@unit")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "value")

    /**
     * Capacity 52 is the exact length: 21 for the prefix, 30 for the type name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("GetTyphoonResponse.MovingSpeed").append(')')
    }

    override fun fromJson(reader: JsonReader): GetTyphoonResponse.MovingSpeed {

        var value_: String? = null
        var unit: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key throws at once, and if a key repeats, the later value
                // replaces the earlier one.
                0 -> value_ = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("value__", "0", reader)
                1 -> unit = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("unit", "@unit", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are only detected here, after the whole object has been consumed.
        return GetTyphoonResponse.MovingSpeed(
                value = value_ ?: throw Util.missingProperty("value__", "0", reader),
                unit = unit ?: throw Util.missingProperty("unit", "@unit", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetTyphoonResponse.MovingSpeed?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("0")
        stringAdapter.toJson(writer, value_.value)
        writer.name("@unit")
        stringAdapter.toJson(writer, value_.unit)
        writer.endObject()
    }
}
