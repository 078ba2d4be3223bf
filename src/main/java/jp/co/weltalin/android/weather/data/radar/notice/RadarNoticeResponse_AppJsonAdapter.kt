/*
 * Converts the App object, whose only field is the ids string list, between JSON and Kotlin by
 * handing the array to a Moshi list-of-String adapter. Reading accepts the key in any position,
 * ignores other keys and leaves ids null when it is absent, while writing rejects a null App.
 */
package jp.co.weltalin.android.weather.data.radar.notice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RadarNoticeResponse_AppJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarNoticeResponse.App>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ids")

    private val idsAdapter: JsonAdapter<List<String>?> =
        moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "ids")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun fromJson(reader: JsonReader): RadarNoticeResponse.App {
        var ids: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If ids appears twice, the last value wins.
                0 -> ids = idsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including nested arrays or objects, so
                    // the reader lands on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarNoticeResponse.App(
            ids = ids
        )
    }

    override fun toJson(writer: JsonWriter, value_: RadarNoticeResponse.App?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        idsAdapter.toJson(writer, value_.ids)
        writer.endObject()
    }

    /**
     * 45 = 21 for the prefix, 23 for RadarNoticeResponse.App and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("RadarNoticeResponse.App").append(')')
    }
}
