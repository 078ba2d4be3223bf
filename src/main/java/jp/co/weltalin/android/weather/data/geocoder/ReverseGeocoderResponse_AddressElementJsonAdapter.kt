/*
 * Reads and writes one address element object with the keys "Name", "Kana", "Level" and "Code".
 * Name and Kana must be present and non-null or fromJson throws, while Level and Code may be
 * absent or null. The reading loop matches each name by its index in options and builds the
 * element only after the closing brace, so a missing required key is reported once the whole
 * object has been consumed.
 */
package jp.co.weltalin.android.weather.data.geocoder

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReverseGeocoderResponse_AddressElementJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReverseGeocoderResponse.AddressElement>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "Name",
        "Kana",
        "Level",
        "Code"
    )

    /**
     * Used for both Name and Kana. Adapters are looked up by type, so one String adapter serves
     * both fields.
     */
    private val nameAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "name")

    /**
     * This nullable String adapter is reused for Code as well as Level.
     */
    private val levelAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "level")

    override fun fromJson(reader: JsonReader): ReverseGeocoderResponse.AddressElement {
        var name_: String? = null
        var kana_: String? = null
        var level_: String? = null
        var code_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null here throws at once, unlike an absent key, which is only
                // caught after endObject.
                0 -> name_ = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                    "Name", reader)
                1 -> kana_ = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kana",
                    "Kana", reader)
                2 -> level_ = levelAdapter.fromJson(reader)
                3 -> code_ = levelAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "Name" appears twice, the later value wins, because each match simply overwrites
        // name_.
        return ReverseGeocoderResponse.AddressElement(
            name = name_ ?: throw Util.missingProperty("name", "Name", reader),
            kana = kana_ ?: throw Util.missingProperty("kana", "Kana", reader),
            level = level_,
            code = code_
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReverseGeocoderResponse.AddressElement?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Name")
        nameAdapter.toJson(writer, value_.name)
        writer.name("Kana")
        nameAdapter.toJson(writer, value_.kana)
        // Level and Code are always passed to the nullable adapter, even when they are null, so
        // both keys are written on every call.
        writer.name("Level")
        levelAdapter.toJson(writer, value_.level)
        writer.name("Code")
        levelAdapter.toJson(writer, value_.code)
        writer.endObject()
    }

    override fun toString(): String = buildString(60) {
        append("GeneratedJsonAdapter(")
            .append("ReverseGeocoderResponse.AddressElement")
            .append(')')
    }
}
