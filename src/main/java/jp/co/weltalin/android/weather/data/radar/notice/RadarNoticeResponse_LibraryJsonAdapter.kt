/*
 * Maps the Library object's max, min and list fields, all nullable, to and from JSON. One
 * boxed-Int adapter serves both max and min, and a list-of-Int adapter handles list. Fields
 * missing from the input are left null rather than rejected.
 */
package jp.co.weltalin.android.weather.data.radar.notice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RadarNoticeResponse_LibraryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarNoticeResponse.Library>() {
    private val options: JsonReader.Options = JsonReader.Options.of("max", "min", "list")

    /**
     * Int::class.javaObjectType asks for java.lang.Integer rather than primitive int, so the
     * adapter can carry null.
     */
    private val maxAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "max")

    private val listAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java,
            Int::class.javaObjectType), emptySet(), "list")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun fromJson(reader: JsonReader): RadarNoticeResponse.Library {
        var max: Int? = null
        var min: Int? = null
        var list: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Option indexes follow the order in options: 0 is max, 1 is min, 2 is list. For
            // {"min":3,"list":[1,2]} the result is Library(max = null, min = 3, list = [1, 2]).
            when (reader.selectName(options)) {
                0 -> max = maxAdapter.fromJson(reader)
                // min is read through maxAdapter, which fits because both fields are Int?.
                1 -> min = maxAdapter.fromJson(reader)
                2 -> list = listAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarNoticeResponse.Library(
            max = max,
            min = min,
            list = list
        )
    }

    override fun toJson(writer: JsonWriter, value_: RadarNoticeResponse.Library?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("max")
        maxAdapter.toJson(writer, value_.max)
        writer.name("min")
        maxAdapter.toJson(writer, value_.min)
        writer.name("list")
        listAdapter.toJson(writer, value_.list)
        writer.endObject()
    }

    /**
     * 49 = 21 for the prefix, 27 for RadarNoticeResponse.Library and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("RadarNoticeResponse.Library").append(')')
    }
}
