/*
 * Converts GetWarnResponse.NextKind to and from JSON, mapping "Category" to a nested Category
 * object and "Sentence" to a string; both are required and must not be null. fromJson loops over
 * the keys in any order, routes each one to its adapter by its index in options, skips unknown
 * keys, and builds the object once the closing brace is consumed. toJson writes Category and then
 * Sentence.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetWarnResponse_NextKindJsonAdapter(moshi: Moshi) : JsonAdapter<GetWarnResponse.NextKind>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Category", "Sentence")

    /**
     * A nested Category is fully parsed by this delegate, so any error inside it is thrown from
     * that call, before NextKind's own presence checks run.
     */
    private val categoryAdapter: JsonAdapter<GetWarnResponse.Category> = moshi.adapter(GetWarnResponse.Category::class.java, emptySet(), "category")

    private val sentenceAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "sentence")

    override fun toJson(writer: JsonWriter, value: GetWarnResponse.NextKind?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Category")
        categoryAdapter.toJson(writer, value.category)
        writer.name("Sentence")
        sentenceAdapter.toJson(writer, value.sentence)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): GetWarnResponse.NextKind? {
        var category: GetWarnResponse.Category? = null
        var hasCategory0 = false
        var sentence: String? = null
        var hasSentence1 = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    category = categoryAdapter.fromJson(reader)
                    // A JSON null is rejected here with "Category" named in the message, which
                    // keeps it distinct from the missing-key error raised after the loop.
                    if (category == null) {
                        throw Util.unexpectedNull("category", "Category", reader)
                    }
                    hasCategory0 = true
                }
                1 -> {
                    sentence = sentenceAdapter.fromJson(reader)
                    if (sentence == null) {
                        throw Util.unexpectedNull("sentence", "Sentence", reader)
                    }
                    hasSentence1 = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"Sentence":"s"} leaves hasCategory0 false, so construction throws
        // missingProperty for category.
        return GetWarnResponse.NextKind(
                category = if (hasCategory0) category!! else throw Util.missingProperty("category", "Category", reader),
                sentence = if (hasSentence1) sentence!! else throw Util.missingProperty("sentence", "Sentence", reader)
        )
    }

    /**
     * 46 = 21 + 24 for "GetWarnResponse.NextKind" + 1.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("GetWarnResponse.NextKind").append(')')
    }
}
