/*
 * Maps one feature object to ReverseGeocoderResponse.Feature, which wraps a required "Property"
 * object. The Property body is read by the adapter Moshi supplies for that type, so parsing nests:
 * this adapter opens the feature object, hands the inner object to that adapter, then closes its
 * own. Unknown keys around "Property" are skipped.
 */
package jp.co.weltalin.android.weather.data.geocoder

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReverseGeocoderResponse_FeatureJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReverseGeocoderResponse.Feature>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "Property"
    )

    /**
     * Resolved once, when this adapter is constructed, and reused for every feature it reads or
     * writes.
     */
    private val propertyAdapter: JsonAdapter<ReverseGeocoderResponse.Property> =
        moshi.adapter<ReverseGeocoderResponse.Property>(ReverseGeocoderResponse.Property::class.java,
        emptySet(), "property")

    override fun fromJson(reader: JsonReader): ReverseGeocoderResponse.Feature {
        var property_: ReverseGeocoderResponse.Property? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for Property throws immediately, because a Feature cannot be built
                // without it.
                0 -> property_ = propertyAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("property_", "Property", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A feature object with no "Property" key, such as {}, reaches this line with property_
        // still null and throws.
        return ReverseGeocoderResponse.Feature(
            property = property_ ?: throw Util.missingProperty("property_", "Property", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReverseGeocoderResponse.Feature?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Property")
        propertyAdapter.toJson(writer, value_.property)
        writer.endObject()
    }

    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(")
            .append("ReverseGeocoderResponse.Feature")
            .append(')')
    }
}
