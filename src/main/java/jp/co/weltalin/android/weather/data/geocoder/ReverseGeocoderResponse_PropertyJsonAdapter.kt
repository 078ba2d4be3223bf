/*
 * Maps the property object inside each feature, made of a required "Country" object and an
 * optional "AddressElement" list. Each value goes to the adapter Moshi resolves for its type, so
 * the Country and AddressElement adapters run nested inside this adapter's reads and writes.
 * fromJson accepts the keys in any order and builds the Property only after the object closes,
 * throwing if Country is null or missing.
 */
package jp.co.weltalin.android.weather.data.geocoder

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ReverseGeocoderResponse_PropertyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReverseGeocoderResponse.Property>() {

    /**
     * selectName returns 0 for "Country", 1 for "AddressElement" and -1 for any other name, which
     * matches the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Country",
        "AddressElement"
    )

    private val countryAdapter: JsonAdapter<ReverseGeocoderResponse.Country> =
        moshi.adapter<ReverseGeocoderResponse.Country>(ReverseGeocoderResponse.Country::class.java,
        emptySet(), "country")

    /**
     * Built for List<AddressElement>, so each element goes through the AddressElement adapter. One
     * element that lacks Name or Kana therefore fails the whole list.
     */
    private val nullableListOfAddressElementAdapter: JsonAdapter<List<ReverseGeocoderResponse.AddressElement>?> =
        moshi.adapter<List<ReverseGeocoderResponse.AddressElement>?>(Types.newParameterizedType(List::class.java, ReverseGeocoderResponse.AddressElement::class.java), emptySet(),
        "addressElement"
    )

    override fun fromJson(reader: JsonReader): ReverseGeocoderResponse.Property {
        var country_: ReverseGeocoderResponse.Country? = null
        var addressElement_: List<ReverseGeocoderResponse.AddressElement>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> country_ = countryAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("country", "Country", reader)
                // An absent or null AddressElement leaves a null list, not an empty one.
                1 -> addressElement_ = nullableListOfAddressElementAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReverseGeocoderResponse.Property(
            country = country_ ?: throw Util.missingProperty("country", "Country", reader),
            addressElement = addressElement_
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReverseGeocoderResponse.Property?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Country")
        countryAdapter.toJson(writer, value_.country)
        // toJson always writes both keys, in this order, whatever order they were read in.
        writer.name("AddressElement")
        nullableListOfAddressElementAdapter.toJson(writer, value_.addressElement)
        writer.endObject()
    }

    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(")
            .append("ReverseGeocoderResponse.Property")
            .append(')')
    }
}
