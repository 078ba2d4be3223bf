/*
 * Reads and writes RadarBadgeResponse by hand. It matches the two top-level keys and passes the
 * module list and the library object to adapters that Moshi supplies for those types.
 */
package jp.co.weltalin.android.weather.data.radar.badge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RadarBadgeResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarBadgeResponse>() {
    /**
     * The index order here decides the branches in fromJson: 0 is "module" and 1 is "library".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("module", "library")

    private val nullableListOfModuleAdapter: JsonAdapter<List<RadarBadgeResponse.Module>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            RadarBadgeResponse.Module::class.java), emptySet(), "module")

    private val nullableLibraryAdapter: JsonAdapter<RadarBadgeResponse.Library?> =
            moshi.adapter(RadarBadgeResponse.Library::class.java, emptySet(), "library")

    /**
     * The capacity of 40 is the exact length of the label: 21 for the prefix, 18 for the type name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("RadarBadgeResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): RadarBadgeResponse {
        var moduleList: List<RadarBadgeResponse.Module>? = null
        var library: RadarBadgeResponse.Library? = null
        reader.beginObject()
        // Keys may come in any order. A repeated key overwrites the earlier value, and a key that
        // never appears leaves its field null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> moduleList = nullableListOfModuleAdapter.fromJson(reader)
                1 -> library = nullableLibraryAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key has both its name and its value consumed, so the reader stays
                    // lined up on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarBadgeResponse(
                module = moduleList,
                library = library)
    }

    override fun toJson(writer: JsonWriter, value_: RadarBadgeResponse?) {
        if (value_ == null) {
            // Nullable values must go through a nullSafe wrapper, because this adapter refuses
            // null at the top level.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("module")
        nullableListOfModuleAdapter.toJson(writer, value_.module)
        writer.name("library")
        nullableLibraryAdapter.toJson(writer, value_.library)
        writer.endObject()
    }
}
