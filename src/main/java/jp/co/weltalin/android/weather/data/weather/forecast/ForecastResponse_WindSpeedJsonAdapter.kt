/*
 * Converts a WindSpeed object whose single JSON field "value" is an integer. fromJson keeps the
 * last "value" it sees, skips other keys, and requires the value to be present and non-null.
 * toJson writes that one field back.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForecastResponse_WindSpeedJsonAdapter(moshi: Moshi) : JsonAdapter<ForecastResponse.WindSpeed>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    /**
     * Requested with the primitive int type, unlike the boxed type used for the optional fields in
     * Temp.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "value")

    override fun fromJson(reader: JsonReader): ForecastResponse.WindSpeed {
        var value__: Int? = null
        reader.beginObject()
        loop@while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> value__ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                    "value", reader)
            }
        }
        reader.endObject()
        // An object without "value", such as {}, throws missingProperty here, after the object has
        // been fully read.
        return ForecastResponse.WindSpeed(
            value__ ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ForecastResponse.WindSpeed?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        intAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ForecastResponse.WindSpeed").append(')')
    }
}
