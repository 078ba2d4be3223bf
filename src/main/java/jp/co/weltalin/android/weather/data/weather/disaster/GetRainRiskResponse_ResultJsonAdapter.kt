/*
 * Reads and writes one Result entry: a "Risk" array decoded into a list of Risk objects and a
 * "RefTime" string. The list adapter is looked up from Moshi with a parameterized List<Risk> type,
 * so each element goes through the adapter Moshi has for Risk. Keys are matched by index while
 * reading and written back in the order Risk, RefTime.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GetRainRiskResponse_ResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetRainRiskResponse.Result>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Risk", "RefTime")

    /**
     * Types.newParameterizedType builds the List<Risk> type at runtime, because a plain
     * List::class.java would lose the element type and Moshi could not choose the Risk adapter.
     */
    private val riskListAdapter: JsonAdapter<List<GetRainRiskResponse.Risk>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, GetRainRiskResponse.Risk::class.java),
        emptySet(),
        "risk"
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "refTime"
    )

    override fun toString(): String = "GeneratedJsonAdapter(" + "GetRainRiskResponse.Result" + ")"

    override fun fromJson(reader: JsonReader): GetRainRiskResponse.Result {
        var risk: List<GetRainRiskResponse.Risk>? = null
        var refTime: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Either key may be missing and its field then stays null, so {"RefTime":"x"}
                // gives a null risk list.
                0 -> risk = riskListAdapter.fromJson(reader)
                1 -> refTime = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetRainRiskResponse.Result(
            risk = risk,
            refTime = refTime
        )
    }

    override fun toJson(writer: JsonWriter, value: GetRainRiskResponse.Result?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Risk")
        riskListAdapter.toJson(writer, value.risk)
        writer.name("RefTime")
        stringAdapter.toJson(writer, value.refTime)
        writer.endObject()
    }
}
