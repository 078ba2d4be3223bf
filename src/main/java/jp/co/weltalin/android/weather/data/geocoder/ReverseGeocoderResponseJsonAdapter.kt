/*
 * Turns a reverse-geocoder JSON object into a ReverseGeocoderResponse and back, handling only its
 * "Feature" key. The elements of that list are read and written by the adapter that Moshi supplies
 * for Feature. fromJson walks the object's names once, keeps the last "Feature" value it meets and
 * skips every other key, and toJson writes that same single key.
 */
package jp.co.weltalin.android.weather.data.geocoder

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class ReverseGeocoderResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReverseGeocoderResponse>() {

    /**
     * selectName returns index 0 for "Feature" and -1 for anything else. The match is exact and
     * case-sensitive, so a key spelled "feature" falls into the skip branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Feature"
    )

    private val nullableListOfFeatureAdapter: JsonAdapter<List<ReverseGeocoderResponse.Feature>?> =
        moshi.adapter<List<ReverseGeocoderResponse.Feature>?>(Types.newParameterizedType(List::class.java, ReverseGeocoderResponse.Feature::class.java), emptySet(),
        "feature"
    )

    override fun fromJson(reader: JsonReader): ReverseGeocoderResponse {
        // Stays null when the key is absent or holds JSON null. In that case the response carries
        // a null list instead of failing.
        var feature_: List<ReverseGeocoderResponse.Feature>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> feature_ = nullableListOfFeatureAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader lined up on the next
                    // name, even when the unknown value is a nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReverseGeocoderResponse(
            feature = feature_
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReverseGeocoderResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Feature")
        nullableListOfFeatureAdapter.toJson(writer, value_.feature)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("ReverseGeocoderResponse").append(')')
    }
}
