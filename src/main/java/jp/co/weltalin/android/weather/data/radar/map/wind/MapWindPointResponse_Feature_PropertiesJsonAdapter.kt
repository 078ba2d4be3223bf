/*
 * Converts a feature's properties object. The observation text goes through Moshi's String
 * adapter, and the weatherList object goes through the WeatherList adapter, which handles the
 * per-entry Weather list. fromJson accepts the two keys in any order, drops unknown keys and
 * throws if either key is null or missing. toJson writes observation first and weatherList second.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class MapWindPointResponse_Feature_PropertiesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapWindPointResponse.Feature.Properties>() {
    /**
     * selectName returns 0 for observation, 1 for weatherList and -1 for other keys. The -1 branch
     * must skip both the name and the value to keep the reader aligned on the next key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("observation",
                "weatherList")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "observation")
    private val weatherListAdapter: JsonAdapter<MapWindPointResponse.Feature.Properties.WeatherList>
            = moshi.adapter(MapWindPointResponse.Feature.Properties.WeatherList::class.java,
            emptySet(), "weatherList")

    /**
     * The capacity 61 is the exact result length: 21 for the prefix, 39 for the dotted Properties
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(61) {
            append("GeneratedJsonAdapter(").append("MapWindPointResponse.Feature.Properties").append(')')
        }

    override fun fromJson(reader: JsonReader): MapWindPointResponse.Feature.Properties {
        reader.beginObject()
        var observationValue: String? = null
        var weatherListValue: MapWindPointResponse.Feature.Properties.WeatherList? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                        // An explicit JSON null for observation throws here rather than being
                        // stored, because the constructor parameter is a non-null String.
                        observationValue = stringAdapter.fromJson(reader)
                        if (observationValue == null) {
                            throw Util.unexpectedNull("observation", "observation", reader)
                        }
                    }
                1 -> {
                        weatherListValue = weatherListAdapter.fromJson(reader)
                        if (weatherListValue == null) {
                            throw Util.unexpectedNull("weatherList", "weatherList", reader)
                        }
                    }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MapWindPointResponse.Feature.Properties(
            observationValue ?: throw Util.missingProperty("observation", "observation", reader),
            weatherListValue ?: throw Util.missingProperty("weatherList", "weatherList", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapWindPointResponse.Feature.Properties?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("observation")
        stringAdapter.toJson(writer, value_.observation)
        writer.name("weatherList")
        weatherListAdapter.toJson(writer, value_.weatherList)
        writer.endObject()
    }
}
