/*
 * Converts the per-time weather object of a radar point, with five required members, to and from
 * RadarResponse.Feature.Properties.Weather. The three string members, date, type and strength,
 * share one adapter, while rain is a Double and rainsnow an Int. Parsing gathers values in any key
 * order and throws if any value is null or absent.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("NAME_SHADOWING", "DEPRECATION")
internal class RadarResponse_Feature_Properties_WeatherJsonAdapter(moshi: Moshi) :
    JsonAdapter<RadarResponse.Feature.Properties.Weather>() {
    private val options: JsonReader.Options = JsonReader.Options.of("date", "rain", "rainsnow",
            "type", "strength")

    /**
     * It is labelled "date" but used for every String member, so date, type and strength parse the
     * same way.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "date")

    private val rainAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "rain")

    /**
     * rainsnow is an Int here, while rain beside it is a Double.
     */
    private val rainSnowAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "rainSnow")

    /**
     * 62 is 21 for the prefix, 40 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(62) {
        append("GeneratedJsonAdapter(").append("RadarResponse.Feature.Properties.Weather")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): RadarResponse.Feature.Properties.Weather {
        var DATE: String? = null
        var RAIN: Double? = null
        var RAINSNOW: Int? = null
        var TYPE: String? = null
        var STRENGTH: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // unexpectedNull names the property first and the JSON key second, so a null
                // rainsnow reports both rainSnow and rainsnow.
                0 -> DATE = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("date", "date", reader)
                1 -> RAIN = rainAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rain", "rain", reader)
                2 -> RAINSNOW = rainSnowAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rainSnow", "rainsnow", reader)
                3 -> TYPE = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                4 -> STRENGTH = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("strength", "strength", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All five values must be present, so a single key missing from the JSON throws
        // missingProperty here even if every other key parsed.
        return RadarResponse.Feature.Properties.Weather(DATE ?:
                throw Util.missingProperty("date", "date", reader), RAIN ?:
                throw Util.missingProperty("rain", "rain", reader), RAINSNOW ?:
                throw Util.missingProperty("rainSnow", "rainsnow", reader), TYPE ?:
                throw Util.missingProperty("type", "type", reader), STRENGTH ?:
                throw Util.missingProperty("strength", "strength", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RadarResponse.Feature.Properties.Weather?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // toJson mirrors fromJson key for key and reuses stringAdapter for the three string
        // members.
        writer.beginObject()
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("rain")
        rainAdapter.toJson(writer, value_.rain)
        writer.name("rainsnow")
        rainSnowAdapter.toJson(writer, value_.rainSnow)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("strength")
        stringAdapter.toJson(writer, value_.strength)
        writer.endObject()
    }
}
