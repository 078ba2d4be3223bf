/*
 * Reads and writes the Description object inside a risk entry, mapping the JSON key
 * "NextActionText" to nextActionText through a String adapter from Moshi. Unknown keys are skipped
 * on read, and toJson writes the one known key.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetRainRiskResponse_DescriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetRainRiskResponse.Description>() {
    /**
     * selectName returns 0 for "NextActionText". The match is case-sensitive, so a
     * "nextActionText" key in the JSON falls to -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("NextActionText")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "nextActionText"
    )

    override fun toString(): String = "GeneratedJsonAdapter(" + "GetRainRiskResponse.Description" + ")"

    override fun fromJson(reader: JsonReader): GetRainRiskResponse.Description {
        var nextActionText: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> nextActionText = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without the key, such as {}, yields a Description whose nextActionText is
        // null.
        return GetRainRiskResponse.Description(nextActionText = nextActionText)
    }

    override fun toJson(writer: JsonWriter, value: GetRainRiskResponse.Description?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("NextActionText")
        stringAdapter.toJson(writer, value.nextActionText)
        writer.endObject()
    }
}
