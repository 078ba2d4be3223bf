/*
 * Converts a GetTyphoonResponse.CenterPressure, a JSON object that holds its value as a string
 * under the key "0" and its unit as a string under "@unit". Both keys are required and must not be
 * null, and any other key is skipped. toJson writes "0" and then "@unit", so a parsed object goes
 * back out with exactly these two keys.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetTyphoonResponse_CenterPressureJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetTyphoonResponse.CenterPressure>() {
    private val options: JsonReader.Options = JsonReader.Options.of("0", "@unit")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "value")

    public override fun fromJson(reader: JsonReader): GetTyphoonResponse.CenterPressure {
        var value_: String? = null
        var unit: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated "0" key overwrites the earlier value. A JSON null stops parsing
                    // here.
                    value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                            "0", reader)
                }
                1 -> {
                    unit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unit", "@unit",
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
        // The value is checked before the unit. For example, {"@unit":"x"} leaves value_ null and
        // throws for the "0" key without checking unit.
        return GetTyphoonResponse.CenterPressure(
                value = value_ ?: throw Util.missingProperty("value__", "0", reader),
                unit = unit ?: throw Util.missingProperty("unit", "@unit", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GetTyphoonResponse.CenterPressure?) {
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

    /**
     * The capacity 55 equals the length of the string built below.
     */
    public override fun toString(): String = buildString(55) {
            append("GeneratedJsonAdapter(").append("GetTyphoonResponse.CenterPressure").append(')')
        }
}
