/*
 * Converts one feature object, delegating its coordinates and properties to their own adapters
 * from the shared Moshi instance. fromJson reads the keys in any order into two nullable locals
 * and skips unknown keys together with their values. It builds the Feature only after the closing
 * brace, so a missing or null key raises a data error instead of producing an incomplete object.
 * toJson always writes coordinates before properties.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class MapWindPointResponse_FeatureJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapWindPointResponse.Feature>() {
    /**
     * The indices follow this order: 0 for coordinates, 1 for properties and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("coordinates",
                "properties")
    private val coordinateAdapter: JsonAdapter<MapWindPointResponse.Feature.Coordinate> =
        moshi.adapter(MapWindPointResponse.Feature.Coordinate::class.java, emptySet(),
            "coordinates")
    private val propertiesAdapter: JsonAdapter<MapWindPointResponse.Feature.Properties> =
        moshi.adapter(MapWindPointResponse.Feature.Properties::class.java, emptySet(),
            "properties")

    /**
     * The capacity 50 is the exact length: 21 for the prefix, 28 for the dotted nested name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(50) {
            append("GeneratedJsonAdapter(").append("MapWindPointResponse.Feature").append(')')
        }

    override fun fromJson(reader: JsonReader): MapWindPointResponse.Feature {
        reader.beginObject()
        var coordinateValue: MapWindPointResponse.Feature.Coordinate? = null
        var propertiesValue: MapWindPointResponse.Feature.Properties? = null
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                        coordinateValue = coordinateAdapter.fromJson(reader)
                        if (coordinateValue == null) {
                            throw Util.unexpectedNull("coordinates", "coordinates", reader)
                        }
                    }
                1 -> {
                        propertiesValue = propertiesAdapter.fromJson(reader)
                        if (propertiesValue == null) {
                            throw Util.unexpectedNull("properties", "properties", reader)
                        }
                    }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so when both keys are missing the error names
        // coordinates.
        return MapWindPointResponse.Feature(
            coordinateValue ?: throw Util.missingProperty("coordinates", "coordinates", reader),
            propertiesValue ?: throw Util.missingProperty("properties", "properties", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapWindPointResponse.Feature?) {
        // A null Feature cannot be written here, so callers that need to write null wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("coordinates")
        coordinateAdapter.toJson(writer, value_.coordinates)
        writer.name("properties")
        propertiesAdapter.toJson(writer, value_.properties)
        writer.endObject()
    }
}
