/*
 * Converts a latitude/longitude object into a Coordinate and back, using one Double adapter for
 * both keys. fromJson collects the two values in nullable locals while scanning the keys in any
 * order and skips unrecognised keys. It throws when either value is explicitly null or never
 * appears. toJson writes latitude and then longitude.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class MapWindPointResponse_Feature_CoordinateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapWindPointResponse.Feature.Coordinate>() {
    private val options: JsonReader.Options = JsonReader.Options.of("latitude",
                "longitude")
    /**
     * The same adapter serves both fields, and the name passed here is the one Moshi reports in
     * its error if the lookup fails.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "latitude")

    /**
     * The capacity 61 matches the text length: 21 for the prefix, 39 for
     * MapWindPointResponse.Feature.Coordinate and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(61) {
            append("GeneratedJsonAdapter(").append("MapWindPointResponse.Feature.Coordinate").append(')')
        }

    override fun fromJson(reader: JsonReader): MapWindPointResponse.Feature.Coordinate {
        reader.beginObject()
        var latitudeValue: Double? = null
        var longitudeValue: Double? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                        latitudeValue = doubleAdapter.fromJson(reader)
                        if (latitudeValue == null) {
                            throw Util.unexpectedNull("latitude", "latitude", reader)
                        }
                    }
                1 -> {
                        longitudeValue = doubleAdapter.fromJson(reader)
                        if (longitudeValue == null) {
                            throw Util.unexpectedNull("longitude", "longitude", reader)
                        }
                    }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With the input {"latitude": 35.6}, the loop ends with longitudeValue still null, so the
        // second argument throws a missing-property error naming longitude.
        return MapWindPointResponse.Feature.Coordinate(
            latitudeValue ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitudeValue ?: throw Util.missingProperty("longitude", "longitude", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapWindPointResponse.Feature.Coordinate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.endObject()
    }
}
