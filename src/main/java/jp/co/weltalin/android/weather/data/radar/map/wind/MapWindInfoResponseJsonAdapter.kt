/*
 * Converts MapWindInfoResponse to and from a JSON object whose only tracked key is features. The
 * list is handled by a List<Feature> adapter from Moshi, which decodes each element with the
 * Feature adapter. This class only reads that one key and decides whether the whole response can
 * be built.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapWindInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MapWindInfoResponse>() {
    private val options = JsonReader.Options.of("features")
    /**
     * Types.newParameterizedType keeps the element type, so Moshi returns a collection adapter
     * that decodes each element as a Feature rather than as a raw map.
     */
    private val listOfFeatureAdapter = moshi.adapter<List<MapWindInfoResponse.Feature>>(
        Types.newParameterizedType(List::class.java, MapWindInfoResponse.Feature::class.java),
        emptySet(),
        "features"
    )

    override fun fromJson(reader: JsonReader): MapWindInfoResponse {
        var features: List<MapWindInfoResponse.Feature>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A features value of null throws here, while an empty array is accepted and gives
                // an empty list.
                0 -> features = listOfFeatureAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "features",
                    "features",
                    reader
                )
            }
        }
        reader.endObject()
        // Throws if no features key appeared. Extra keys were already skipped by the -1 branch.
        return MapWindInfoResponse(
            features ?: throw Util.missingProperty("features", "features", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapWindInfoResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("features")
        listOfFeatureAdapter.toJson(writer, value_.features)
        writer.endObject()
    }

    override fun toString(): String {
        // 41 = 21 for "GeneratedJsonAdapter(" + 19 for "MapWindInfoResponse" + 1 for ")".
        return StringBuilder(41).apply {
            append("GeneratedJsonAdapter(").append("MapWindInfoResponse").append(')')
        }.toString()
    }
}
