/*
 * Converts RadarResponse to and from JSON with Moshi by walking the outer object itself and
 * passing the features array to a list adapter that Moshi resolves for List<Feature>. fromJson
 * keeps the last features value it sees and skips unknown keys. It fails if features is null or
 * never appears. toJson writes only the features key and rejects a null value.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class RadarResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarResponse>() {

    /**
     * selectName returns 0 for "features" and -1 for any other key, which is what the when
     * branches below expect.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("features")

    /**
     * Resolved once when the adapter is built and reused for every call.
     */
    private val listOfFeatureAdapter: JsonAdapter<List<RadarResponse.Feature>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            RadarResponse.Feature::class.java
        ),
        emptySet(),
        "features"
    )

    override fun fromJson(reader: JsonReader): RadarResponse {
        var features: List<RadarResponse.Feature>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for features throws at once, and a repeated features key replaces
                // the earlier list.
                0 -> features = listOfFeatureAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull(
                        "features",
                        "features", reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If features never appeared it is still null here, and missingProperty raises an error
        // that names the field.
        return RadarResponse(
            features = features ?: throw Util.missingProperty("features", "features", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: RadarResponse?) {
        if (value_ == null) {
            // Wrapping this adapter with nullSafe() makes a null value be written as JSON null
            // instead of throwing.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("features")
        listOfFeatureAdapter.toJson(writer, value_.features)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RadarResponse)"
}
