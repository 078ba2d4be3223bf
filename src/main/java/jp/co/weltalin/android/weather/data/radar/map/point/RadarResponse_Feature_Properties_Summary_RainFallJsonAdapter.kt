/*
 * Converts the rainfall forecast object of a summary, with five required members, to and from
 * RadarResponse.Feature.Properties.Summary.RainFall. fromJson collects each key into a nullable
 * local. It rejects explicit nulls as they are read and absent keys once the object closes. toJson
 * writes the five keys back in constructor order.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("NAME_SHADOWING", "DEPRECATION")
internal class RadarResponse_Feature_Properties_Summary_RainFallJsonAdapter(moshi: Moshi) :
    JsonAdapter<RadarResponse.Feature.Properties.Summary.RainFall>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rainfall", "time", "timeLeft",
            "rain", "rainsnow")

    private val rainFallAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "rainFall")

    private val timeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "time")

    /**
     * This Int adapter serves both timeLeft and rainsnow, so both fields follow one parsing rule,
     * and a number with a fractional part or outside the Int range fails rather than being
     * truncated.
     */
    private val timeLeftAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "timeLeft")

    private val rainAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "rain")

    /**
     * 71 is 21 for the prefix, 49 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(71) {
        append("GeneratedJsonAdapter(").append("RadarResponse.Feature.Properties.Summary.RainFall")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): RadarResponse.Feature.Properties.Summary.RainFall {
        var RAINFALL: Boolean? = null
        var TIME: String? = null
        var TIMELEFT: Int? = null
        var RAIN: Double? = null
        var RAINSNOW: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> RAINFALL = rainFallAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rainFall", "rainfall", reader)
                1 -> TIME = timeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("time", "time", reader)
                2 -> TIMELEFT = timeLeftAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timeLeft", "timeLeft", reader)
                // rain is read as a Double, so an integer such as 3 in the JSON becomes 3.0.
                3 -> RAIN = rainAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rain", "rain", reader)
                // Index 4 is "rainsnow"; its value goes through timeLeftAdapter, and its errors
                // name the property rainSnow.
                4 -> RAINSNOW = timeLeftAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rainSnow", "rainsnow", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The arguments follow the constructor order rainFall, time, timeLeft, rain, rainSnow and
        // are evaluated left to right, so an object lacking both time and rain reports only time.
        return RadarResponse.Feature.Properties.Summary.RainFall(RAINFALL ?:
                throw Util.missingProperty("rainFall", "rainfall", reader), TIME ?:
                throw Util.missingProperty("time", "time", reader), TIMELEFT ?:
                throw Util.missingProperty("timeLeft", "timeLeft", reader), RAIN ?:
                throw Util.missingProperty("rain", "rain", reader), RAINSNOW ?:
                throw Util.missingProperty("rainSnow", "rainsnow", reader))
    }

    override fun toJson(writer: JsonWriter,
                        value_: RadarResponse.Feature.Properties.Summary.RainFall?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rainfall")
        rainFallAdapter.toJson(writer, value_.rainFall)
        writer.name("time")
        timeAdapter.toJson(writer, value_.time)
        writer.name("timeLeft")
        timeLeftAdapter.toJson(writer, value_.timeLeft)
        writer.name("rain")
        rainAdapter.toJson(writer, value_.rain)
        writer.name("rainsnow")
        // rainsnow is written with the same Int adapter used to read it, which keeps the round
        // trip symmetric.
        timeLeftAdapter.toJson(writer, value_.rainSnow)
        writer.endObject()
    }
}
