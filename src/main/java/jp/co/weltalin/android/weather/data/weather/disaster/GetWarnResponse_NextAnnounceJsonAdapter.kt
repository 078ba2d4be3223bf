/*
 * Converts GetWarnResponse.NextAnnounce to and from a JSON object with a single required key
 * "@code", which is read and written as an Int. Unknown keys are skipped on read, and a missing or
 * null "@code" makes fromJson throw.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetWarnResponse_NextAnnounceJsonAdapter(moshi: Moshi) : JsonAdapter<GetWarnResponse.NextAnnounce>() {
    private val options: JsonReader.Options = JsonReader.Options.of("@code")

    /**
     * Int::class.java is the primitive int class in Kotlin, so Moshi supplies its int adapter;
     * JsonReader.nextInt also accepts a number written as a JSON string and throws if the value
     * does not fit exactly in an int.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    override fun toJson(writer: JsonWriter, value: GetWarnResponse.NextAnnounce?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("@code")
        intAdapter.toJson(writer, value.code)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): GetWarnResponse.NextAnnounce? {
        var code: Int? = null
        var hasCode0 = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = intAdapter.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull("code", "@code", reader)
                    }
                    hasCode0 = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // hasCode0 is set only after code received a non-null value, so code!! cannot throw; when
        // the key is absent, the missingProperty error is raised instead.
        return GetWarnResponse.NextAnnounce(
                code = if (hasCode0) code!! else throw Util.missingProperty("code", "@code", reader)
        )
    }

    /**
     * 50 = 21 + 28 for "GetWarnResponse.NextAnnounce" + 1.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("GetWarnResponse.NextAnnounce").append(')')
    }
}
