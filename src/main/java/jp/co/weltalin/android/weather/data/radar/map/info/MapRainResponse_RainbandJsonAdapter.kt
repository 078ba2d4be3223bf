/*
 * Converts the top-level rainband object to and from MapRainResponse.Rainband, which needs both an
 * observation string and a present flag. fromJson reads keys in any order and skips unknown ones.
 * It rejects a JSON null for either field, and it rejects a missing field once the object ends.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("JoinDeclarationAndAssignment")
class MapRainResponse_RainbandJsonAdapter(moshi: Moshi) : JsonAdapter<MapRainResponse.Rainband>() {

    private val options: JsonReader.Options = JsonReader.Options.of("observation", "present")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "observation")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "present")

    override fun fromJson(reader: JsonReader): MapRainResponse.Rainband {
        var observation: String? = null
        // This is held as a nullable Boolean so that an absent key stays distinct from a real
        // false value.
        var present: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    observation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("observation", "observation", reader)
                }
                1 -> {
                    // A null from the Boolean adapter means the JSON value was null, and that is
                    // rejected; false is stored normally.
                    present = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("present", "present", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"observation":"x","present":false,"extra":1} gives Rainband("x", false)
        // after extra is skipped, while {"observation":"x"} throws because present is missing.
        return MapRainResponse.Rainband(
            observation = observation ?: throw Util.missingProperty("observation", "observation", reader),
            present = present ?: throw Util.missingProperty("present", "present", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapRainResponse.Rainband?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("observation")
        stringAdapter.toJson(writer, value_.observation)
        writer.name("present")
        booleanAdapter.toJson(writer, value_.present)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MapRainResponse.Rainband)"
    }
}
