/*
 * Converts a forecast Result, an object holding three arrays: "hour", "hour3" and "day". List
 * adapters that Moshi resolves at construction convert the elements, one for List<Hour> and one
 * for List<Day>. "hour" and "hour3" share one adapter because both hold Hour entries. fromJson
 * accepts the keys in any order, skips unknown ones and requires all three arrays. toJson writes
 * them in the fixed order hour, hour3, day.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ForecastResponse_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<ForecastResponse.Result>() {
    private val options: JsonReader.Options = JsonReader.Options.of("hour", "hour3", "day")

    /**
     * The "hour" argument is only the label Moshi uses for this lookup. The same instance also
     * reads and writes "hour3".
     */
    private val hourListAdapter: JsonAdapter<List<ForecastResponse.Hour>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ForecastResponse.Hour::class.java),
        emptySet(), "hour")

    private val dayListAdapter: JsonAdapter<List<ForecastResponse.Day>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ForecastResponse.Day::class.java),
        emptySet(), "day")

    override fun fromJson(reader: JsonReader): ForecastResponse.Result {
        var hour: List<ForecastResponse.Hour>? = null
        var hour3: List<ForecastResponse.Hour>? = null
        var day: List<ForecastResponse.Day>? = null
        reader.beginObject()
        loop@while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> hour = hourListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hour",
                    "hour", reader)
                // Index 1 is "hour3" in options. It reuses hourListAdapter, so both lists must
                // have the same element shape.
                1 -> hour3 = hourListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hour3",
                    "hour3", reader)
                2 -> day = dayListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("day",
                    "day", reader)
            }
        }
        reader.endObject()
        // An empty array is accepted and yields an empty list. Only absent keys reach
        // missingProperty here, because an explicit null was already rejected inside the loop.
        return ForecastResponse.Result(
            hour ?: throw Util.missingProperty("hour", "hour", reader),
            hour3 ?: throw Util.missingProperty("hour3", "hour3", reader),
            day ?: throw Util.missingProperty("day", "day", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ForecastResponse.Result?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hour")
        hourListAdapter.toJson(writer, value_.hour)
        writer.name("hour3")
        hourListAdapter.toJson(writer, value_.hour3)
        writer.name("day")
        dayListAdapter.toJson(writer, value_.day)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("ForecastResponse.Result").append(')')
    }
}
