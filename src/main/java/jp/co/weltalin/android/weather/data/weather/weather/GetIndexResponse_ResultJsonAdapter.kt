/*
 * Converts a GetIndexResponse.Result, a JSON object whose only key, Item, holds an array of Item
 * objects that the list adapter reads one by one. fromJson requires Item to be present and
 * non-null and ignores any other key. toJson writes back just the Item array.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetIndexResponse_ResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetIndexResponse.Result>() {
    /**
     * With a single name, selectName returns 0 for Item and -1 for every other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Item")

    private val itemListAdapter: JsonAdapter<List<GetIndexResponse.Item>> =
        moshi.adapter<List<GetIndexResponse.Item>>(Types.newParameterizedType(List::class.java,
        GetIndexResponse.Item::class.java), emptySet(), "item")

    public override fun fromJson(reader: JsonReader): GetIndexResponse.Result {
        var item: List<GetIndexResponse.Item>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If Item appears twice, the second array replaces the first rather than being
                    // appended to it.
                    item = itemListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("item",
                            "Item", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetIndexResponse.Result(
                item = item ?: throw Util.missingProperty("item", "Item", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GetIndexResponse.Result?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Item")
        // The list is written as a JSON array in list order. An empty list becomes an empty array
        // and reads back as an empty list.
        itemListAdapter.toJson(writer, value_.item)
        writer.endObject()
    }

    /**
     * The capacity 45 equals the length of the string built below.
     */
    public override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("GetIndexResponse.Result").append(')')
        }
}
