/*
 * Reads and writes the JSON object for RadarSnowDepthResponse.Weather with Moshi. fromJson matches
 * each key against options by index and fills one nullable local per property. It builds the
 * Weather only after endObject. Both String properties share stringAdapter, and toJson writes the
 * three keys back in a fixed order.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RadarSnowDepthResponse_WeatherJsonAdapter(moshi: Moshi) :
    JsonAdapter<RadarSnowDepthResponse.Weather>() {
    /**
     * The index of each name is what selectName returns, and the when branches below depend on it
     * (date 0, depth 1, type 2). Reordering this list without renumbering those branches stores
     * values in the wrong property.
     */
    private val options = JsonReader.Options.of("date", "depth", "type")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "date")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet<Annotation>(), "depth"
    )

    override fun fromJson(reader: JsonReader): RadarSnowDepthResponse.Weather {
        var date: String? = null
        var depth: Int? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options gives -1, and both its name and its value are skipped so the
            // reader stays on the next key. A key that appears twice is read twice, and the later
            // value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> date =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                1 -> depth =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("depth", "depth", reader)
                2 -> type =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
            }
        }
        reader.endObject()
        // An explicit JSON null was already rejected while reading. Here a key that never appeared
        // throws missingProperty, so no Weather is built with a field absent.
        return RadarSnowDepthResponse.Weather(
            date ?: throw Util.missingProperty("date", "date", reader),
            depth ?: throw Util.missingProperty("depth", "depth", reader),
            type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RadarSnowDepthResponse.Weather?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("depth")
        intAdapter.toJson(writer, value_.depth)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }

    override fun toString(): String {
        // 52 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 30 for the class
        // name and 1 for ")".
        return StringBuilder(52).apply {
            append("GeneratedJsonAdapter(").append("RadarSnowDepthResponse.Weather").append(')')
        }.toString()
    }
}
