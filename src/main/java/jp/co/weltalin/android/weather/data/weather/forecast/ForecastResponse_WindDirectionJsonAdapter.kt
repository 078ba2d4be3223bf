/*
 * Converts a WindDirection object with an integer "code" and a string "name". Keys may come in any
 * order and unknown keys are skipped. Both fields are required and non-null on read, and toJson
 * always writes code before name.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForecastResponse_WindDirectionJsonAdapter(moshi: Moshi) : JsonAdapter<ForecastResponse.WindDirection>() {
    /**
     * Branch indices in fromJson follow this order: 0 is "code" and 1 is "name".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    override fun fromJson(reader: JsonReader): ForecastResponse.WindDirection {
        var code: Int? = null
        var name: String? = null
        reader.beginObject()
        loop@while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested object or array, so extra structured
                    // fields do not break parsing.
                    reader.skipValue()
                }
                0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                    reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                    "name", reader)
            }
        }
        reader.endObject()
        // For example, {"name":"N","code":1} and {"code":1,"name":"N","extra":0} both produce code
        // 1 and name N. {"code":1} throws for the missing name.
        return ForecastResponse.WindDirection(
            code ?: throw Util.missingProperty("code", "code", reader),
            name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    /**
     * Null input throws NullPointerException. Wrap the adapter with nullSafe() to write null.
     */
    override fun toJson(writer: JsonWriter, value_: ForecastResponse.WindDirection?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("ForecastResponse.WindDirection").append(')')
    }
}
