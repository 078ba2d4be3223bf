/*
 * Reads and writes a ModeDuration as a JSON object with optional "start" and "end" strings. Both
 * keys share one String adapter taken from Moshi at construction. fromJson matches keys by index
 * against options, and toJson writes them back in the order start, end.
 */
package jp.co.weltalin.android.weather.data.radar.status

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RadarStatusResponse_ModeDurationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarStatusResponse.ModeDuration>() {
    /**
     * The key order here fixes the indexes selectName returns: 0 is start, 1 is end, and -1 means
     * the key matched neither.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("start", "end")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "start"
    )

    override fun toString(): String = "GeneratedJsonAdapter(" + "RadarStatusResponse.ModeDuration" + ")"

    override fun fromJson(reader: JsonReader): RadarStatusResponse.ModeDuration {
        var start: String? = null
        var end: String? = null
        reader.beginObject()
        // A key missing from the object leaves its field null, and a repeated key overwrites the
        // earlier value, so the last one wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> start = stringAdapter.fromJson(reader)
                1 -> end = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarStatusResponse.ModeDuration(
            start = start,
            end = end
        )
    }

    override fun toJson(writer: JsonWriter, value: RadarStatusResponse.ModeDuration?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        stringAdapter.toJson(writer, value.start)
        writer.name("end")
        stringAdapter.toJson(writer, value.end)
        writer.endObject()
    }
}
