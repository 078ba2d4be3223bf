/*
 * Converts RadarStatusResponse to and from JSON with Moshi's streaming reader and writer. It
 * matches only the mode key and passes that key's list to an adapter for List<Mode>, which is
 * fetched from the Moshi instance at construction. Reading tolerates unknown keys; writing always
 * emits mode, even when it is null.
 */
package jp.co.weltalin.android.weather.data.radar.status

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RadarStatusResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarStatusResponse>() {
    /**
     * selectName returns 0 for mode and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mode")
    private val nullableListOfModeAdapter: JsonAdapter<List<RadarStatusResponse.Mode>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        RadarStatusResponse.Mode::class.java), emptySet(), "mode")

    public override fun fromJson(reader: JsonReader): RadarStatusResponse {
        reader.beginObject()
        var mode: List<RadarStatusResponse.Mode>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated mode key overwrites the earlier value, so the last one wins.
                0 -> mode = nullableListOfModeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // On -1, selectName has not consumed the name, so the name is skipped before
                    // its value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarStatusResponse(mode)
    }

    public override fun toJson(writer: JsonWriter, value_: RadarStatusResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mode")
        nullableListOfModeAdapter.toJson(writer, value_.mode)
        writer.endObject()
    }

    public override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("RadarStatusResponse")
            append(')')
        }
    }
}
