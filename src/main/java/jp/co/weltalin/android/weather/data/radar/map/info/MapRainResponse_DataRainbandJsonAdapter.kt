/*
 * Converts the per-entry rainband object to and from MapRainResponse.DataRainband. Its only field,
 * featureId, is nullable, so neither a missing key nor an explicit null raises an error. Both
 * leave featureId null, and an empty object {} parses to DataRainband(null).
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("JoinDeclarationAndAssignment")
class MapRainResponse_DataRainbandJsonAdapter(moshi: Moshi) : JsonAdapter<MapRainResponse.DataRainband>() {

    private val options: JsonReader.Options = JsonReader.Options.of("featureId")

    /**
     * This table has one entry, so selectName yields 0 for featureId and -1 for anything else.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "featureId")

    override fun fromJson(reader: JsonReader): MapRainResponse.DataRainband {
        var featureId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    featureId = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MapRainResponse.DataRainband(
            featureId = featureId
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapRainResponse.DataRainband?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A null value throws here instead of being written as JSON null, as the message says;
        // callers that want null output wrap the adapter with nullSafe().
        writer.beginObject()
        writer.name("featureId")
        nullableStringAdapter.toJson(writer, value_.featureId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MapRainResponse.DataRainband)"
    }
}
