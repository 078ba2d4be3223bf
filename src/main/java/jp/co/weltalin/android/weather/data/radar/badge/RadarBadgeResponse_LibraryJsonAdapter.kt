/*
 * Reads and writes the library block by hand. It matches "max", "min" and "list" and hands each
 * value to either a boxed-integer adapter or a list-of-integers adapter from Moshi.
 */
package jp.co.weltalin.android.weather.data.radar.badge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RadarBadgeResponse_LibraryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarBadgeResponse.Library>() {
    private val options: JsonReader.Options = JsonReader.Options.of("max", "min", "list")

    /**
     * One adapter serves both max and min. The boxed Integer type lets these fields hold null
     * instead of a primitive zero.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "max")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "list")

    /**
     * The capacity of 48 is 21 + 26 + 1, the exact length of the label.
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("RadarBadgeResponse.Library").append(')')
        }

    override fun fromJson(reader: JsonReader): RadarBadgeResponse.Library {
        var max: Int? = null
        var min: Int? = null
        var list: List<Int>? = null
        reader.beginObject()
        // As in the top-level adapter, keys may come in any order, later duplicates win and absent
        // keys stay null. For example, {"max":5} gives max 5, with min and list left null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> max = nullableIntAdapter.fromJson(reader)
                1 -> min = nullableIntAdapter.fromJson(reader)
                2 -> list = nullableListOfIntAdapter.fromJson(reader)
                -1 -> {
                    // Skipping both the name and the value keeps the reader positioned at the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadarBadgeResponse.Library(
                max = max,
                min = min,
                list = list)
    }

    override fun toJson(writer: JsonWriter, value_: RadarBadgeResponse.Library?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is named on write, whether its value is null or not.
        writer.name("max")
        nullableIntAdapter.toJson(writer, value_.max)
        writer.name("min")
        nullableIntAdapter.toJson(writer, value_.min)
        writer.name("list")
        nullableListOfIntAdapter.toJson(writer, value_.list)
        writer.endObject()
    }
}
