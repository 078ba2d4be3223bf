/*
 * Reads and writes the top-level wind-point object, handing the features array to a list adapter
 * from Moshi, which in turn resolves the adapter for each Feature element. fromJson walks the
 * object's keys, keeps only "features" and throws if that key is null or absent. toJson writes it
 * back as the single key.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class MapWindPointResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapWindPointResponse>() {
    /**
     * selectName matches each key against this table and returns the index of the match (0 here),
     * or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("features")
    private val listOfFeatureAdapter: JsonAdapter<List<MapWindPointResponse.Feature>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MapWindPointResponse.Feature::class.java),
            emptySet(), "features")

    /**
     * The capacity 42 is the exact length of the result: 21 characters for the prefix with its
     * parenthesis, 20 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("MapWindPointResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): MapWindPointResponse {
        reader.beginObject()
        var listOfFeatureValue: List<MapWindPointResponse.Feature>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                        listOfFeatureValue = listOfFeatureAdapter.fromJson(reader)
                        if (listOfFeatureValue == null) {
                            throw Util.unexpectedNull("features", "features", reader)
                        }
                    }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MapWindPointResponse(
            listOfFeatureValue ?: throw Util.missingProperty("features", "features", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapWindPointResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("features")
        listOfFeatureAdapter.toJson(writer, value_.features)
        writer.endObject()
    }
}
