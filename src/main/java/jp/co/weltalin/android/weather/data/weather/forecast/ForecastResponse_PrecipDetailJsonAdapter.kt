/*
 * Converts a PrecipDetail between the Kotlin type and a JSON object with an integer "value" and a
 * string "time". fromJson reads the object's keys in any order and matches them against the
 * options table. It fills two local slots through delegate adapters that are fetched from the
 * Moshi instance at construction. It builds the object only after the whole object is read and
 * both slots are filled. toJson writes the two names back in a fixed order, value then time.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForecastResponse_PrecipDetailJsonAdapter(moshi: Moshi) : JsonAdapter<ForecastResponse.PrecipDetail>() {
    /**
     * The position of each name in this list is the branch number used in fromJson, so reordering
     * the list means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("value", "time")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "time")

    override fun fromJson(reader: JsonReader): ForecastResponse.PrecipDetail {
        var value__: Int? = null
        var time: String? = null
        reader.beginObject()
        loop@while (reader.hasNext()) {
            // selectName returns the index of a matching option, or -1 for any other key. A
            // repeated key overwrites the earlier slot, so the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> value__ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                    "value", reader)
                1 -> time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                    "time", reader)
            }
        }
        reader.endObject()
        // These checks run after endObject, so a missing "value" or "time" is reported only after
        // the whole object has been consumed.
        return ForecastResponse.PrecipDetail(
            value__ ?: throw Util.missingProperty("value__", "value", reader),
            time ?: throw Util.missingProperty("time", "time", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ForecastResponse.PrecipDetail?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        intAdapter.toJson(writer, value_.value)
        writer.name("time")
        stringAdapter.toJson(writer, value_.time)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("ForecastResponse.PrecipDetail").append(')')
    }
}
