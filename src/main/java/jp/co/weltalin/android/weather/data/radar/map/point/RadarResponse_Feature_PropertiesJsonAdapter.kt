/*
 * Converts the properties object of a feature to and from JSON, delegating summary and weatherList
 * to their own Moshi adapters. fromJson walks the object keys and stores each value. It then
 * requires a non-null summary, and it leaves weatherList null when that key is absent or null.
 * Unknown keys are skipped. toJson writes summary first, then weatherList, and rejects a null
 * Properties value.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RadarResponse_Feature_PropertiesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarResponse.Feature.Properties>() {

    /**
     * Option order fixes the indices: summary is 0 and weatherList is 1, matching the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "summary",
        "weatherList"
    )

    private val summaryAdapter: JsonAdapter<RadarResponse.Feature.Properties.Summary> =
        moshi.adapter(RadarResponse.Feature.Properties.Summary::class.java, emptySet(), "summary")

    /**
     * Typed as nullable because its result is stored without a null check.
     */
    private val weatherListAdapter: JsonAdapter<RadarResponse.Feature.Properties.WeatherList?> =
        moshi.adapter(
            RadarResponse.Feature.Properties.WeatherList::class.java,
            emptySet(),
            "weatherList"
        )

    override fun fromJson(reader: JsonReader): RadarResponse.Feature.Properties {
        var summary: RadarResponse.Feature.Properties.Summary? = null
        var weatherList: RadarResponse.Feature.Properties.WeatherList? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for summary throws here, while an absent summary is caught after the
                // loop.
                0 -> summary = summaryAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "summary", "summary", reader
                )
                // There is no null check here, so JSON null, or a later duplicate key holding
                // null, leaves weatherList null.
                1 -> weatherList = weatherListAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue drops the whole unknown value so the next hasNext sees the
                    // following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"summary": {...}} with no weatherList key yields Properties with weatherList
        // null, but {"weatherList": {...}} alone throws missingProperty for summary.
        return RadarResponse.Feature.Properties(
            summary = summary ?: throw Util.missingProperty("summary", "summary", reader),
            weatherList = weatherList,
        )
    }

    override fun toJson(writer: JsonWriter, value_: RadarResponse.Feature.Properties?) {
        if (value_ == null) {
            // Wrap with nullSafe() to write a null Properties as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("summary")
        summaryAdapter.toJson(writer, value_.summary)
        writer.name("weatherList")
        // The key is named even when weatherList is null, and the null is passed straight to
        // weatherListAdapter.
        weatherListAdapter.toJson(writer, value_.weatherList)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RadarResponse.Feature.Properties)"
}
