/*
 * Reads and writes a Mode object whose four keys each hold a nested value decoded by another
 * adapter from the same Moshi instance. "rainsnow" and "snowdepth" both hold a ModeDuration and so
 * share one adapter, while "library" and "wind" each have their own. Reading collects each nested
 * value into a local and builds Mode once the object closes. Writing emits the keys in option
 * order.
 */
package jp.co.weltalin.android.weather.data.radar.status

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RadarStatusResponse_ModeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarStatusResponse.Mode>() {
    /**
     * The JSON keys are lowercase while the Mode properties are rainSnow and snowDepth, so the
     * mapping lives only in these strings and in the names toJson writes; renaming one side alone
     * breaks the round trip.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("library", "rainsnow",
            "snowdepth", "wind")

    private val libraryAdapter: JsonAdapter<RadarStatusResponse.Library> = 
            moshi.adapter(RadarStatusResponse.Library::class.java,
            emptySet(), "library")

    private val modeDurationAdapter: JsonAdapter<RadarStatusResponse.ModeDuration> =
            moshi.adapter(RadarStatusResponse.ModeDuration::class.java,
            emptySet(), "rainSnow")

    private val modeStatusAdapter: JsonAdapter<RadarStatusResponse.ModeStatus> =
            moshi.adapter(RadarStatusResponse.ModeStatus::class.java,
            emptySet(), "wind")

    override fun toString(): String = "GeneratedJsonAdapter(" +
            "RadarStatusResponse.Mode" + ")"

    override fun fromJson(reader: JsonReader): RadarStatusResponse.Mode {
        var library: RadarStatusResponse.Library? = null
        var rainSnow: RadarStatusResponse.ModeDuration? = null
        var snowDepth: RadarStatusResponse.ModeDuration? = null
        var wind: RadarStatusResponse.ModeStatus? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Indexes 1 and 2 go through the same adapter, and only the branch decides whether the
            // duration lands in rainSnow or snowDepth.
            when (reader.selectName(options)) {
                0 -> library = libraryAdapter.fromJson(reader)
                1 -> rainSnow = modeDurationAdapter.fromJson(reader)
                2 -> snowDepth = modeDurationAdapter.fromJson(reader)
                3 -> wind = modeStatusAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Keys never seen stay null, so an empty object {} yields a Mode with all four fields
        // null.
        reader.endObject()
        return RadarStatusResponse.Mode(
            library = library,
            rainSnow = rainSnow,
            snowDepth = snowDepth,
            wind = wind
        )
    }

    override fun toJson(writer: JsonWriter, value: RadarStatusResponse.Mode?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("library")
        libraryAdapter.toJson(writer, value.library)
        writer.name("rainsnow")
        modeDurationAdapter.toJson(writer, value.rainSnow)
        writer.name("snowdepth")
        modeDurationAdapter.toJson(writer, value.snowDepth)
        writer.name("wind")
        modeStatusAdapter.toJson(writer, value.wind)
        writer.endObject()
    }
}
