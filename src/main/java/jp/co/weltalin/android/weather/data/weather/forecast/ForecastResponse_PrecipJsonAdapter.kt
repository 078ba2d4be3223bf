/*
 * Reads and writes a Precip whose only JSON field is "value", a string. fromJson walks the object,
 * keeps the last "value" it sees and ignores any other key, then requires that "value" was present
 * and not null. toJson writes that single field back.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForecastResponse_PrecipJsonAdapter(moshi: Moshi) : JsonAdapter<ForecastResponse.Precip>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "value")

    override fun fromJson(reader: JsonReader): ForecastResponse.Precip {
        var value__: String? = null
        reader.beginObject()
        loop@while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // Unlike PrecipDetail, "value" is read here as a string. An explicit JSON null
                // fails at once, before the missing-property check is reached.
                0 -> value__ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                    "value", reader)
            }
        }
        reader.endObject()
        return ForecastResponse.Precip(
            value__ ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    /**
     * Passing null throws rather than writing JSON null. Wrapping this adapter with nullSafe() is
     * the way to handle nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: ForecastResponse.Precip?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("ForecastResponse.Precip").append(')')
    }
}
