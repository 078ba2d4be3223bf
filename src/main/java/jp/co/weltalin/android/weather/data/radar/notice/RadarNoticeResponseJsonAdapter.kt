/*
 * Reads and writes the outer radar notice object, passing the notice array to a list adapter
 * obtained from the Moshi instance given to the constructor, which in turn uses the Notice adapter
 * for each element. Reading tolerates missing and unknown keys, while writing requires a non-null
 * value and names the notice key before writing the list.
 */
package jp.co.weltalin.android.weather.data.radar.notice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RadarNoticeResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarNoticeResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("notice")

    private val nullableListOfNoticeAdapter: JsonAdapter<List<RadarNoticeResponse.Notice>?> =
        moshi.adapter<List<RadarNoticeResponse.Notice>?>(Types.newParameterizedType(List::class.java,
            RadarNoticeResponse.Notice::class.java), emptySet(), "notice")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun fromJson(reader: JsonReader): RadarNoticeResponse {
        // Stays null if the key never appears, so a payload like {} yields
        // RadarNoticeResponse(notice = null).
        var notice: List<RadarNoticeResponse.Notice>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated notice key overwrites the earlier list.
                0 -> notice = nullableListOfNoticeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarNoticeResponse(
            notice = notice
        )
    }

    override fun toJson(writer: JsonWriter, value_: RadarNoticeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notice")
        nullableListOfNoticeAdapter.toJson(writer, value_.notice)
        writer.endObject()
    }

    /**
     * Capacity 41 matches the result length: 21 for the prefix, 19 for the class name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("RadarNoticeResponse").append(')')
    }
}
