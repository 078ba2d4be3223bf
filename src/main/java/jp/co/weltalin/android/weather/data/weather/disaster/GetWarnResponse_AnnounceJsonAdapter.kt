/*
 * Converts GetWarnResponse.Announce to and from a JSON object, mapping the key "@code" to code and
 * "NextAnnounce" to nextAnnounce. Reading walks the keys in any order, passes each value to the
 * field adapter chosen by its index, and builds the object only after the closing brace. Writing
 * emits both keys in a fixed order. code is required and must not be null, while nextAnnounce may
 * be absent or null.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.android.weather.data.network.moshi.AssumeNoDataIfArray
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetWarnResponse_AnnounceJsonAdapter(moshi: Moshi) : JsonAdapter<GetWarnResponse.Announce>() {
    private val options: JsonReader.Options = JsonReader.Options.of("@code", "NextAnnounce")

    private val codeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")

    /**
     * The lookup includes the AssumeNoDataIfArray qualifier, so the adapter used is the one a
     * registered factory supplies for that annotation, not the plain NextAnnounce adapter.
     */
    private val nextAnnounceAdapter: JsonAdapter<GetWarnResponse.NextAnnounce> = moshi.adapter(GetWarnResponse.NextAnnounce::class.java, setOf(AssumeNoDataIfArray()), "nextAnnounce")

    override fun toJson(writer: JsonWriter, value: GetWarnResponse.Announce?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("@code")
        codeAdapter.toJson(writer, value.code)
        writer.name("NextAnnounce")
        nextAnnounceAdapter.toJson(writer, value.nextAnnounce)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): GetWarnResponse.Announce? {
        var code: String? = null
        // code stays null both before "@code" is read and when it never appears, so this flag
        // tells a missing key apart from an unread one; a JSON null has already thrown inside the
        // loop.
        var hasCode0 = false
        var nextAnnounce: GetWarnResponse.NextAnnounce? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = codeAdapter.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull("code", "@code", reader)
                    }
                    hasCode0 = true
                }
                1 -> {
                    // There is no null check here, so a JSON null or a missing key leaves
                    // nextAnnounce null, which the constructor accepts; if the key repeats, the
                    // last value wins.
                    nextAnnounce = nextAnnounceAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetWarnResponse.Announce(
                code = if (hasCode0) code!! else throw Util.missingProperty("code", "@code", reader),
                nextAnnounce = nextAnnounce
        )
    }

    /**
     * 46 is the exact result length: 21 for the prefix, 24 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("GetWarnResponse.Announce").append(')')
    }
}
