/*
 * Reads and writes the summary object of a radar point as
 * RadarResponse.Feature.Properties.Summary, passing each of its four members to an adapter taken
 * from the Moshi instance at construction. fromJson collects values into locals in any key order
 * and builds the summary once the object closes. toJson writes the same four lowercase keys that
 * options matches, so its output reads back through fromJson.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("NAME_SHADOWING", "DEPRECATION")
internal class RadarResponse_Feature_Properties_SummaryJsonAdapter(moshi: Moshi) :
    JsonAdapter<RadarResponse.Feature.Properties.Summary>() {
    /**
     * Each position here is a case label in fromJson, so "rainfall" is 2 and "rainstop" is 3; the
     * JSON keys are lowercase while the properties are camel case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "now", "rainfall",
            "rainstop")

    private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    private val nowAdapter: JsonAdapter<RadarResponse.Feature.Properties.Summary.Now> =
            moshi.adapter(RadarResponse.Feature.Properties.Summary.Now::class.java, emptySet(), "now")

    private val rainFallAdapter: JsonAdapter<RadarResponse.Feature.Properties.Summary.RainFall> =
            moshi.adapter(RadarResponse.Feature.Properties.Summary.RainFall::class.java, emptySet(),
                    "rainFall")

    private val rainStopAdapter: JsonAdapter<RadarResponse.Feature.Properties.Summary.RainStop> =
            moshi.adapter(RadarResponse.Feature.Properties.Summary.RainStop::class.java, emptySet(),
                    "rainStop")

    override fun toString(): String = buildString(62) {
        append("GeneratedJsonAdapter(").append("RadarResponse.Feature.Properties.Summary").append(')')
    }

    override fun fromJson(reader: JsonReader): RadarResponse.Feature.Properties.Summary {
        var MESSAGE: String? = null
        var NOW: RadarResponse.Feature.Properties.Summary.Now? = null
        var RAINFALL: RadarResponse.Feature.Properties.Summary.RainFall? = null
        var RAINSTOP: RadarResponse.Feature.Properties.Summary.RainStop? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes a known key and returns its index, or returns -1 without
            // consuming it, which is why the -1 branch skips the name itself; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> MESSAGE = messageAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("message", "message", reader)
                1 -> NOW = nowAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("now", "now", reader)
                // With no elvis here, an absent or explicit null rainfall leaves RAINFALL null,
                // and it reaches the constructor as null, unlike message and now.
                2 -> RAINFALL = rainFallAdapter.fromJson(reader)
                3 -> RAINSTOP = rainStopAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only message and now are checked for absence; missingProperty takes the Kotlin name
        // first and the JSON key second.
        return RadarResponse.Feature.Properties.Summary(MESSAGE ?: throw Util.missingProperty("message",
                "message", reader), NOW ?:
                throw Util.missingProperty("now", "now", reader), RAINFALL, RAINSTOP)
    }

    override fun toJson(writer: JsonWriter, value_: RadarResponse.Feature.Properties.Summary?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        messageAdapter.toJson(writer, value_.message)
        writer.name("now")
        nowAdapter.toJson(writer, value_.now)
        // A null rainFall or rainStop is still written under its key and handed to its adapter as
        // is.
        writer.name("rainfall")
        rainFallAdapter.toJson(writer, value_.rainFall)
        writer.name("rainstop")
        rainStopAdapter.toJson(writer, value_.rainStop)
        writer.endObject()
    }
}
