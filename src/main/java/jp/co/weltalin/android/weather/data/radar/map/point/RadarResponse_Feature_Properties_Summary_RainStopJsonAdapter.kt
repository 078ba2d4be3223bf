/*
 * Converts the rain-stop object of a summary, with a required boolean rainstop, a string time and
 * an Int timeLeft, to and from RadarResponse.Feature.Properties.Summary.RainStop. fromJson
 * collects the keys in any order before constructing, and toJson writes them in a fixed order.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("NAME_SHADOWING", "DEPRECATION")
internal class RadarResponse_Feature_Properties_Summary_RainStopJsonAdapter(moshi: Moshi) :
    JsonAdapter<RadarResponse.Feature.Properties.Summary.RainStop>() {
    /**
     * The key is lowercase "rainstop", while the property and the error messages use rainStop.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rainstop", "time", "timeLeft")

    private val rainStopAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "rainStop")

    private val timeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "time")

    /**
     * timeLeft is read through Moshi's Int adapter, so a value like 12.5 fails instead of being
     * truncated.
     */
    private val timeLeftAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "timeLeft")

    override fun toString(): String = buildString(71) {
        append("GeneratedJsonAdapter(").append("RadarResponse.Feature.Properties.Summary.RainStop")
                .append(')')
    }

    /**
     * Each local starts null, so after the loop a null means the key never appeared; explicit JSON
     * nulls have already thrown inside the loop.
     */
    override fun fromJson(reader: JsonReader): RadarResponse.Feature.Properties.Summary.RainStop {
        var RAINSTOP: Boolean? = null
        var TIME: String? = null
        var TIMELEFT: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> RAINSTOP = rainStopAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rainStop", "rainstop", reader)
                1 -> TIME = timeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("time", "time", reader)
                2 -> TIMELEFT = timeLeftAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timeLeft", "timeLeft", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader positioned at the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarResponse.Feature.Properties.Summary.RainStop(RAINSTOP ?:
                throw Util.missingProperty("rainStop", "rainstop", reader), TIME ?:
                throw Util.missingProperty("time", "time", reader), TIMELEFT ?:
                throw Util.missingProperty("timeLeft", "timeLeft", reader))
    }

    override fun toJson(writer: JsonWriter,
                        value_: RadarResponse.Feature.Properties.Summary.RainStop?) {
        // A null RainStop is refused here, and writing JSON null requires wrapping this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the order rainstop, time, timeLeft, all of which fromJson accepts in
        // any order.
        writer.beginObject()
        writer.name("rainstop")
        rainStopAdapter.toJson(writer, value_.rainStop)
        writer.name("time")
        timeAdapter.toJson(writer, value_.time)
        writer.name("timeLeft")
        timeLeftAdapter.toJson(writer, value_.timeLeft)
        writer.endObject()
    }
}
