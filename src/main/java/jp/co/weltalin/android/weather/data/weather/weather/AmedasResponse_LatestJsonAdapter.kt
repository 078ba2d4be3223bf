/*
 * Converts the observation object between JSON and AmedasResponse.Latest by reading eight known
 * keys into locals and skipping any others. Three members are required and must be non-null: date,
 * time and wind. The five measurement strings may be absent or null. Wind is passed to the adapter
 * Moshi supplies for AmedasResponse.Wind. The JSON key "sunshine60" maps to the property
 * sunshine60m in both directions.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AmedasResponse_LatestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AmedasResponse.Latest>() {
    /**
     * selectName returns the position in this list, for example 6 for "wind" and 7 for
     * "sunshine60". The when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "date",
        "time",
        "pressure",
        "temperature",
        "relativeHumidity",
        "precipitation1h",
        "wind",
        "sunshine60"
    )

    /**
     * Both date and time use this adapter. A JSON null still comes back as null, and fromJson
     * rejects it.
     */
    private val dateTimeAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "date")

    /**
     * This adapter is shared by the four optional measurements and sunshine60. The "pressure"
     * argument is only the label passed to the lookup.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "pressure")

    private val windAdapter: JsonAdapter<AmedasResponse.Wind> =
        moshi.adapter(AmedasResponse.Wind::class.java, emptySet(), "wind")

    /**
     * 43 = 21 prefix characters + 21 for "AmedasResponse.Latest" + 1.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("AmedasResponse.Latest").append(')')
    }

    override fun fromJson(reader: JsonReader): AmedasResponse.Latest {
        var date: String? = null
        var time: String? = null
        var pressure: String? = null
        var temperature: String? = null
        var relativeHumidity: String? = null
        var precipitation1h: String? = null
        var wind: AmedasResponse.Wind? = null
        var sunshine60: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // When date or time is present, it must be non-null, and a null throws with the
                // key named in the error.
                0 -> date = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "date",
                    "date",
                    reader
                )
                1 -> time = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "time",
                    "time",
                    reader
                )
                // For optional strings, a JSON null and a missing key both leave the local null.
                2 -> pressure = stringAdapter.fromJson(reader)
                3 -> temperature = stringAdapter.fromJson(reader)
                4 -> relativeHumidity = stringAdapter.fromJson(reader)
                5 -> precipitation1h = stringAdapter.fromJson(reader)
                // wind is required like date and time, so an object without it fails even if every
                // measurement is present.
                6 -> wind = windAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "wind",
                    "wind",
                    reader
                )
                // The JSON key "sunshine60" is stored in the property sunshine60m.
                7 -> sunshine60 = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing-key checks run in argument order, so when both date and wind are absent, the
        // error names date.
        return AmedasResponse.Latest(
            date = date ?: throw Util.missingProperty("date", "date", reader),
            time = time ?: throw Util.missingProperty("time", "time", reader),
            pressure = pressure,
            temperature = temperature,
            relativeHumidity = relativeHumidity,
            precipitation1h = precipitation1h,
            wind = wind ?: throw Util.missingProperty("wind", "wind", reader),
            sunshine60m = sunshine60
        )
    }

    /**
     * All eight keys are written in the order of options. Null optional values go through the
     * String adapter, so whether they appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: AmedasResponse.Latest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        dateTimeAdapter.toJson(writer, value_.date)
        writer.name("time")
        dateTimeAdapter.toJson(writer, value_.time)
        writer.name("pressure")
        stringAdapter.toJson(writer, value_.pressure)
        writer.name("temperature")
        stringAdapter.toJson(writer, value_.temperature)
        writer.name("relativeHumidity")
        stringAdapter.toJson(writer, value_.relativeHumidity)
        writer.name("precipitation1h")
        stringAdapter.toJson(writer, value_.precipitation1h)
        writer.name("wind")
        windAdapter.toJson(writer, value_.wind)
        writer.name("sunshine60")
        stringAdapter.toJson(writer, value_.sunshine60m)
        writer.endObject()
    }

}
