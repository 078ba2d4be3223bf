/*
 * Converts the JSON object that holds one "weather" array to and from WeatherList, and hands each
 * array element to a list adapter obtained from Moshi at construction. fromJson matches names
 * against the options table, keeps the last "weather" value it sees and skips every other name,
 * then builds the object after the closing brace. toJson writes that single field back.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class MapWindPointResponse_Feature_Properties_WeatherListJsonAdapter(moshi: Moshi) : JsonAdapter<MapWindPointResponse.Feature.Properties.WeatherList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("weather")

    /**
     * Resolved once from Moshi as List<Weather>, so each element is parsed by whatever adapter
     * Moshi holds for Weather, such as the one in this package.
     */
    private val weatherAdapter: JsonAdapter<List<MapWindPointResponse.Feature.Properties.WeatherList.Weather>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MapWindPointResponse.Feature.Properties.WeatherList.Weather::class.java),
        emptySet(), "weather")

    public override fun fromJson(reader: JsonReader): MapWindPointResponse.Feature.Properties.WeatherList {
        var weather: List<MapWindPointResponse.Feature.Properties.WeatherList.Weather>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "weather" fails here at once and is not treated as
                // absent; a repeated key overwrites the earlier list.
                0 -> weather = weatherAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weather",
                        "weather", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared raises a missing-property error, but an empty array is
        // accepted as an empty list.
        return MapWindPointResponse.Feature.Properties.WeatherList(
            weather = weather ?: throw Util.missingProperty("weather", "weather", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: MapWindPointResponse.Feature.Properties.WeatherList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("weather")
        weatherAdapter.toJson(writer, value_.weather)
        writer.endObject()
    }

    public override fun toString(): String {
        val s = StringBuilder(73).append("GeneratedJsonAdapter(") .append("MapWindPointResponse.Feature.Properties.WeatherList").append(')').toString()
        return s
    }
}
