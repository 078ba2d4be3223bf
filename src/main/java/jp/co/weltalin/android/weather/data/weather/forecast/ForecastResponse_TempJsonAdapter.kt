/*
 * Converts a Temp object with required integers "min" and "max" and six optional integers: a Diff,
 * Lower and Upper value for each of min and max. fromJson accepts the eight keys in any order and
 * skips unknown ones. It demands only that min and max be present and non-null. toJson always
 * writes all eight names. Whether a null optional field appears as JSON null or is dropped depends
 * on the writer's serializeNulls setting.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForecastResponse_TempJsonAdapter(moshi: Moshi) : JsonAdapter<ForecastResponse.Temp>() {
    private val options: JsonReader.Options = JsonReader.Options.of("min", "minDiff", "minLower",
        "minUpper", "max", "maxDiff", "maxLower", "maxUpper")

    /**
     * Used for both min and max. The name "min" is only the label for the Moshi lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "min")

    /**
     * Asking for the boxed Int type makes Moshi return an adapter that accepts JSON null, so the
     * six optional fields can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "minDiff")

    override fun fromJson(reader: JsonReader): ForecastResponse.Temp {
        var min: Int? = null
        var minDiff: Int? = null
        var minLower: Int? = null
        var minUpper: Int? = null
        var max: Int? = null
        var maxDiff: Int? = null
        var maxLower: Int? = null
        var maxUpper: Int? = null
        reader.beginObject()
        loop@while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> min = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("min", "min",
                    reader)
                // There is no null check here. An explicit null and an absent key both leave
                // minDiff null, and the same holds for the other optional fields.
                1 -> minDiff = nullableIntAdapter.fromJson(reader)
                2 -> minLower = nullableIntAdapter.fromJson(reader)
                3 -> minUpper = nullableIntAdapter.fromJson(reader)
                4 -> max = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("max", "max",
                    reader)
                5 -> maxDiff = nullableIntAdapter.fromJson(reader)
                6 -> maxLower = nullableIntAdapter.fromJson(reader)
                7 -> maxUpper = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Constructor arguments follow the options order. For example, {"min":3,"max":12} gives
        // min 3, max 12 and all six optional fields null. {"max":12} throws missingProperty for
        // min.
        return ForecastResponse.Temp(
            min ?: throw Util.missingProperty("min", "min", reader),
            minDiff,
            minLower,
            minUpper,
            max ?: throw Util.missingProperty("max", "max", reader),
            maxDiff,
            maxLower,
            maxUpper
        )
    }

    override fun toJson(writer: JsonWriter, value_: ForecastResponse.Temp?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("min")
        intAdapter.toJson(writer, value_.min)
        writer.name("minDiff")
        nullableIntAdapter.toJson(writer, value_.minDiff)
        writer.name("minLower")
        nullableIntAdapter.toJson(writer, value_.minLower)
        writer.name("minUpper")
        nullableIntAdapter.toJson(writer, value_.minUpper)
        writer.name("max")
        intAdapter.toJson(writer, value_.max)
        writer.name("maxDiff")
        nullableIntAdapter.toJson(writer, value_.maxDiff)
        writer.name("maxLower")
        nullableIntAdapter.toJson(writer, value_.maxLower)
        writer.name("maxUpper")
        nullableIntAdapter.toJson(writer, value_.maxUpper)
        writer.endObject()
    }

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("ForecastResponse.Temp").append(')')
    }
}
