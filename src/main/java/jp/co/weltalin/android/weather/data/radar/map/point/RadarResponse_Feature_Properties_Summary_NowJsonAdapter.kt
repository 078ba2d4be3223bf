/*
 * Maps the now object of a summary, with a required boolean rainfall and a required string time,
 * to and from RadarResponse.Feature.Properties.Summary.Now.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("NAME_SHADOWING", "DEPRECATION")
internal class RadarResponse_Feature_Properties_Summary_NowJsonAdapter(moshi: Moshi) :
    JsonAdapter<RadarResponse.Feature.Properties.Summary.Now>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rainfall", "time")

    private val rainFallAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "rainFall")

    private val timeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "time")

    /**
     * The capacity 66 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 44 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(66) {
        append("GeneratedJsonAdapter(").append("RadarResponse.Feature.Properties.Summary.Now")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): RadarResponse.Feature.Properties.Summary.Now {
        var RAINFALL: Boolean? = null
        var TIME: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Both keys reject an explicit JSON null through unexpectedNull, which names the
                // property rainFall and the JSON key rainfall separately.
                0 -> RAINFALL = rainFallAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rainFall", "rainfall", reader)
                1 -> TIME = timeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("time", "time", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array, so
                    // unknown keys do not stop parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, and missingProperty throws instead of
        // building a Now with a default.
        return RadarResponse.Feature.Properties.Summary.Now(RAINFALL ?:
                throw Util.missingProperty("rainFall", "rainfall", reader), TIME ?:
                throw Util.missingProperty("time", "time", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RadarResponse.Feature.Properties.Summary.Now?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rainfall")
        rainFallAdapter.toJson(writer, value_.rainFall)
        writer.name("time")
        timeAdapter.toJson(writer, value_.time)
        writer.endObject()
    }
}
