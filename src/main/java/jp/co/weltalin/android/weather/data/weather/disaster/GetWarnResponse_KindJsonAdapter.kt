/*
 * Converts GetWarnResponse.Kind to and from JSON. "Category" is delegated to the Category adapter,
 * "Condition" to a String adapter and "NextKind" to a list adapter whose elements are NextKind
 * objects. Category and Condition are required and must not be null; NextKind is optional and
 * stays null when it is absent or null. Reading accepts the keys in any order and skips unknown
 * ones, while writing emits the three keys in a fixed order.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetWarnResponse_KindJsonAdapter(moshi: Moshi) : JsonAdapter<GetWarnResponse.Kind>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Category", "Condition", "NextKind")

    private val categoryAdapter: JsonAdapter<GetWarnResponse.Category> = moshi.adapter(GetWarnResponse.Category::class.java, emptySet(), "category")

    private val conditionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "condition")

    /**
     * Types.newParameterizedType builds the List<NextKind> type, so Moshi returns a list adapter
     * that runs each element through the NextKind adapter.
     */
    private val nextKindListAdapter: JsonAdapter<List<GetWarnResponse.NextKind>?> = moshi.adapter(Types.newParameterizedType(List::class.java, GetWarnResponse.NextKind::class.java), emptySet(), "nextKind")

    override fun toJson(writer: JsonWriter, value: GetWarnResponse.Kind?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Category")
        categoryAdapter.toJson(writer, value.category)
        writer.name("Condition")
        conditionAdapter.toJson(writer, value.condition)
        writer.name("NextKind")
        nextKindListAdapter.toJson(writer, value.nextKind)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): GetWarnResponse.Kind? {
        var category: GetWarnResponse.Category? = null
        // Each flag records that its key was read with a non-null value; the value variables alone
        // cannot tell a missing key from one not yet reached.
        var hasCategory0 = false
        var condition: String? = null
        var hasCondition1 = false
        var nextKind: List<GetWarnResponse.NextKind>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    category = categoryAdapter.fromJson(reader)
                    if (category == null) {
                        throw Util.unexpectedNull("category", "Category", reader)
                    }
                    hasCategory0 = true
                }
                1 -> {
                    condition = conditionAdapter.fromJson(reader)
                    if (condition == null) {
                        throw Util.unexpectedNull("condition", "Condition", reader)
                    }
                    hasCondition1 = true
                }
                // Unlike the other two branches, this one has no null check, so "NextKind": null
                // and a missing key both yield a null list.
                2 -> nextKind = nextKindListAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked only after endObject. For example, an object holding only
        // "Condition" fails here on category with missingProperty.
        return GetWarnResponse.Kind(
                category = if (hasCategory0) category!! else throw Util.missingProperty("category", "Category", reader),
                condition = if (hasCondition1) condition!! else throw Util.missingProperty("condition", "Condition", reader),
                nextKind = nextKind
        )
    }

    /**
     * 42 = 21 for the prefix + 20 for "GetWarnResponse.Kind" + 1 for the parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("GetWarnResponse.Kind").append(')')
    }
}
