/*
 * Converts GetWarnResponse.Category to and from a JSON object whose key "0" holds name and whose
 * key "@code" holds code; both are required non-null strings. fromJson reads the keys in any
 * order, skips unknown ones, and checks that both were present only after endObject. toJson always
 * writes "0" and then "@code".
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetWarnResponse_CategoryJsonAdapter(moshi: Moshi) : JsonAdapter<GetWarnResponse.Category>() {
    private val options: JsonReader.Options = JsonReader.Options.of("0", "@code")

    /**
     * One String adapter serves both fields because Moshi keys adapters by type and qualifiers;
     * the "name" argument does not tie it to that field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toJson(writer: JsonWriter, value: GetWarnResponse.Category?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("0")
        stringAdapter.toJson(writer, value.name)
        writer.name("@code")
        stringAdapter.toJson(writer, value.code)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): GetWarnResponse.Category? {
        var name: String? = null
        var hasName0 = false
        var code: String? = null
        var hasCode1 = false
        reader.beginObject()
        while (reader.hasNext()) {
            // For example, {"@code":"10","0":"x"} makes selectName return 1 and then 0, so both
            // fields are set whatever the order; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "0", reader)
                    }
                    hasName0 = true
                }
                1 -> {
                    code = stringAdapter.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull("code", "@code", reader)
                    }
                    hasCode1 = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws missingProperty here, after the whole object is
        // consumed, whereas a JSON null has already thrown unexpectedNull in the loop.
        return GetWarnResponse.Category(
                name = if (hasName0) name!! else throw Util.missingProperty("name", "0", reader),
                code = if (hasCode1) code!! else throw Util.missingProperty("code", "@code", reader)
        )
    }

    /**
     * 46 = 21 for the prefix + 24 for the type name + 1 for the parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("GetWarnResponse.Category").append(')')
    }
}
