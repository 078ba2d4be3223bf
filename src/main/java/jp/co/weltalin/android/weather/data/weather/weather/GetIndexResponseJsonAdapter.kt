/*
 * Converts GetIndexResponse between JSON and objects by handling only the outer object. Its single
 * "ResultSet" member is passed to the ResultSet adapter supplied by the Moshi instance. fromJson
 * requires that member to be present and non-null and skips any other keys. toJson writes it back
 * under the same capitalized key.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetIndexResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetIndexResponse>() {
    /**
     * Matching uses the exact key "ResultSet", so a lower-case "resultSet" counts as unknown and
     * is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ResultSet"
    )

    /**
     * The "resultSet" argument is only the label passed to the lookup.
     */
    private val resultSetAdapter: JsonAdapter<GetIndexResponse.ResultSet> =
        moshi.adapter(GetIndexResponse.ResultSet::class.java,
            emptySet(), "resultSet")

    /**
     * 38 = 21 prefix characters + 16 for "GetIndexResponse" + 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("GetIndexResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): GetIndexResponse {
        var resultSet: GetIndexResponse.ResultSet? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The error carries both the property name and the JSON key, for example
                // "resultSet" and "ResultSet".
                0 -> resultSet = resultSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "resultSet",
                    "ResultSet",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws only after endObject, so the reader has already consumed the whole
        // object.
        return GetIndexResponse(
            resultSet = resultSet ?: throw Util.missingProperty(
                "resultSet",
                "ResultSet",
                reader
            )
        )
    }

    /**
     * Null input throws instead of writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: GetIndexResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ResultSet")
        resultSetAdapter.toJson(writer, value_.resultSet)
        writer.endObject()
    }

}
