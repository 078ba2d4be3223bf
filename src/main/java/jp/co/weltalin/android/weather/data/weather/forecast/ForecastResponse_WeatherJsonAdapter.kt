/*
 * Converts a Weather object that pairs an integer "code" with a string "telop". fromJson reads the
 * two keys in any order, skips anything else, and fails if either is absent or null. toJson writes
 * code, then telop.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForecastResponse_WeatherJsonAdapter(moshi: Moshi) : JsonAdapter<ForecastResponse.Weather>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "telop")

    /**
     * Delegates are fetched from Moshi once per adapter instance and reused by every fromJson and
     * toJson call.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "telop")

    override fun fromJson(reader: JsonReader): ForecastResponse.Weather {
        var code: Int? = null
        var telop: String? = null
        reader.beginObject()
        loop@while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null here throws unexpectedNull, naming both the Kotlin property and the
                // JSON key. An absent key is caught later by missingProperty.
                0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                    reader)
                1 -> telop = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("telop",
                    "telop", reader)
            }
        }
        reader.endObject()
        return ForecastResponse.Weather(
            code ?: throw Util.missingProperty("code", "code", reader),
            telop ?: throw Util.missingProperty("telop", "telop", reader)
        )
    }

    /**
     * A null Weather throws instead of being written as JSON null. nullSafe() wraps this adapter
     * for nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: ForecastResponse.Weather?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("telop")
        stringAdapter.toJson(writer, value_.telop)
        writer.endObject()
    }

    /**
     * Returns a label naming the target type. The argument to buildString is only an initial
     * buffer capacity.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ForecastResponse.Weather").append(')')
    }
}
