/*
 * Maps a country object that holds a single required "Code" string to
 * ReverseGeocoderResponse.Country and back. fromJson keeps the last "Code" it sees and skips every
 * other key. It throws when the code is JSON null or never appears, and toJson writes only "Code".
 */
package jp.co.weltalin.android.weather.data.geocoder

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReverseGeocoderResponse_CountryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReverseGeocoderResponse.Country>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "Code"
    )

    private val codeAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "code")

    override fun fromJson(reader: JsonReader): ReverseGeocoderResponse.Country {
        var code_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value fails here, reporting the reader's position, before the rest of the
                // object is read.
                0 -> code_ = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                    "Code", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent "Code" can only be known after endObject, so this check runs last. For
        // {"Name":"x"} the loop skips Name and then this line throws.
        return ReverseGeocoderResponse.Country(
            code = code_ ?: throw Util.missingProperty("code", "Code", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReverseGeocoderResponse.Country?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Code")
        codeAdapter.toJson(writer, value_.code)
        writer.endObject()
    }

    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(")
            .append("ReverseGeocoderResponse.Country")
            .append(')')
    }
}
