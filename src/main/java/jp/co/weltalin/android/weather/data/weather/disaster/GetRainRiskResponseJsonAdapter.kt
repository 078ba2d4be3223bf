/*
 * Reads and writes the top-level rain-risk response, an object with a single known key,
 * "ResultSet", whose value is handed to the ResultSet adapter obtained from Moshi. Other top-level
 * keys are skipped when reading, and writing always emits the ResultSet key.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetRainRiskResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetRainRiskResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ResultSet")

    private val nullableResultSetAdapter: JsonAdapter<GetRainRiskResponse.ResultSet?> = moshi.adapter(
        GetRainRiskResponse.ResultSet::class.java,
        emptySet(),
        "resultSet"
    )

    override fun toString(): String = "GeneratedJsonAdapter(" + "GetRainRiskResponse" + ")"

    override fun fromJson(reader: JsonReader): GetRainRiskResponse {
        var resultSet: GetRainRiskResponse.ResultSet? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A missing "ResultSet" key leaves resultSet null, and a repeated key keeps the
                // last value read.
                0 -> resultSet = nullableResultSetAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetRainRiskResponse(
            resultSet = resultSet
        )
    }

    override fun toJson(writer: JsonWriter, value: GetRainRiskResponse?) {
        // Only the response object itself must be non-null; a null resultSet is passed on to the
        // nested adapter to write.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ResultSet")
        nullableResultSetAdapter.toJson(writer, value.resultSet)
        writer.endObject()
    }
}
