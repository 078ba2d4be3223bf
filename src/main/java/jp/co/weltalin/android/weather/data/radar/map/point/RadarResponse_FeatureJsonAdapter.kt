/*
 * Converts a single RadarResponse.Feature to and from JSON, and RadarResponseJsonAdapter reaches
 * it through its list adapter. fromJson reads the feature object key by key and hands the
 * properties value to the Properties adapter. It skips every other key and throws if properties is
 * null or absent. toJson writes back an object whose only key is properties.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RadarResponse_FeatureJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarResponse.Feature>() {

    /**
     * Only properties is matched, so selectName gives 0 for it and -1 for every other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("properties")

    /**
     * Lookup goes through Moshi, so the Properties adapter defined in this package handles the
     * nested object.
     */
    private val propertiesAdapter: JsonAdapter<RadarResponse.Feature.Properties> = moshi.adapter(
        RadarResponse.Feature.Properties::class.java,
        emptySet(),
        "properties"
    )

    override fun fromJson(reader: JsonReader): RadarResponse.Feature {
        var properties: RadarResponse.Feature.Properties? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for properties throws immediately, and a repeated key keeps the last
                // value read.
                0 -> properties = propertiesAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull(
                        "properties", "properties", reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips unrecognised content such as a geometry or id key in a feature,
                    // whatever its nesting.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If properties never appeared, missingProperty raises an error naming the field.
        return RadarResponse.Feature(
            properties = properties ?: throw Util.missingProperty(
                "properties", "properties", reader
            ),
        )
    }

    override fun toJson(writer: JsonWriter, value_: RadarResponse.Feature?) {
        if (value_ == null) {
            // Callers needing nullable features must wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("properties")
        propertiesAdapter.toJson(writer, value_.properties)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RadarResponse.Feature)"
}
