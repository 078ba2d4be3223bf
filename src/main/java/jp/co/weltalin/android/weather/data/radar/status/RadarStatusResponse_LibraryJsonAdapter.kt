/*
 * Converts RadarStatusResponse.Library to and from JSON field by field, using two adapters
 * obtained once from the Moshi instance: one boxed Int adapter shared by min and max, and one
 * List<Int> adapter. Keys may arrive in any order. Unknown keys are skipped, absent ones stay
 * null, and writing always emits all three keys.
 */
package jp.co.weltalin.android.weather.data.radar.status

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RadarStatusResponse_LibraryJsonAdapter(
    moshi: Moshi) : JsonAdapter<RadarStatusResponse.Library>() {
    private val options: JsonReader.Options = JsonReader.Options.of("min", "max", "list")
    /**
     * Int::class.javaObjectType is the boxed Integer, so a JSON null reads as null instead of
     * failing as a primitive int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "min")
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "list")

    public override fun fromJson(reader: JsonReader): RadarStatusResponse.Library {
        reader.beginObject()
        var min: Int? = null
        var max: Int? = null
        var list: List<Int>? = null
        // For {"min":1,"max":5,"extra":true,"list":[1,2]}, the indexes go 0, 1, -1, 2, which
        // yields Library(1, 5, [1, 2]) with extra discarded.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> min = nullableIntAdapter.fromJson(reader)
                1 -> max = nullableIntAdapter.fromJson(reader)
                2 -> list = nullableListOfIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarStatusResponse.Library(min, max, list)
    }

    public override fun toJson(writer: JsonWriter, value_: RadarStatusResponse.Library?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("min")
        nullableIntAdapter.toJson(writer, value_.min)
        writer.name("max")
        nullableIntAdapter.toJson(writer, value_.max)
        writer.name("list")
        nullableListOfIntAdapter.toJson(writer, value_.list)
        writer.endObject()
    }

    public override fun toString(): String {
        // 49 is only the builder's starting capacity; the resulting text is the same either way.
        return buildString(49) {
            append("GeneratedJsonAdapter(")
            append("RadarStatusResponse.Library")
            append(')')
        }
    }
}
