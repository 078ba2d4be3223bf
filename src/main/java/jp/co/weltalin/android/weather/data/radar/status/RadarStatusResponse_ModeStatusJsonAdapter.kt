/*
 * Reads and writes a ModeStatus, a JSON object whose only known key is "show", which holds a
 * boolean flag; unknown keys are skipped on read.
 */
package jp.co.weltalin.android.weather.data.radar.status

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RadarStatusResponse_ModeStatusJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarStatusResponse.ModeStatus>() {
    private val options: JsonReader.Options = JsonReader.Options.of("show")

    /**
     * javaObjectType asks for the boxed Boolean rather than the primitive, so the adapter can
     * yield null for a JSON null and show can stay nullable.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "show"
    )

    override fun toString(): String = "GeneratedJsonAdapter(" + "RadarStatusResponse.ModeStatus" + ")"

    override fun fromJson(reader: JsonReader): RadarStatusResponse.ModeStatus {
        var show: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> show = booleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "show" never appears, as in {"other":1}, the loop skips the unknown key and show
        // stays null.
        return RadarStatusResponse.ModeStatus(show = show)
    }

    override fun toJson(writer: JsonWriter, value: RadarStatusResponse.ModeStatus?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("show")
        booleanAdapter.toJson(writer, value.show)
        writer.endObject()
    }
}
