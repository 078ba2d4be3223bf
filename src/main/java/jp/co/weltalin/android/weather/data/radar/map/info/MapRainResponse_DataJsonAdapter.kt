/*
 * Converts one dataList entry between JSON and MapRainResponse.Data, with the JSON key tileset
 * mapping to the tileSet property. time, tileset and layer are required strings that share one
 * String adapter, while rainband is optional. Parsing collects values into nullable locals while
 * scanning the object and builds the entry only after endObject, so the key order in the input
 * does not matter.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("JoinDeclarationAndAssignment")
class MapRainResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<MapRainResponse.Data>() {

    /**
     * Indices 0 to 3 follow this order; selectName returns -1 for any other key, and the when
     * handles that by skipping both the name and the value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "tileset", "layer", "rainband")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "time")

    private val dataRainbandAdapter: JsonAdapter<MapRainResponse.DataRainband> = moshi.adapter(MapRainResponse.DataRainband::class.java, emptySet(), "rainband")

    override fun fromJson(reader: JsonReader): MapRainResponse.Data {
        var time: String? = null
        var tileSet: String? = null
        var layer: String? = null
        var rainband: MapRainResponse.DataRainband? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
                }
                1 -> {
                    // The error names the property tileSet first and the JSON key tileset second,
                    // so a null here reports both spellings.
                    tileSet = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tileSet", "tileset", reader)
                }
                2 -> {
                    layer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layer", "layer", reader)
                }
                3 -> {
                    rainband = dataRainbandAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value consumes whole nested objects or arrays, so unknown keys
                    // of any shape do not derail the loop.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A duplicate key keeps its last value; for example, two time keys with "1" and then "2"
        // give a time of "2".
        return MapRainResponse.Data(
            time = time ?: throw Util.missingProperty("time", "time", reader),
            tileSet = tileSet ?: throw Util.missingProperty("tileSet", "tileset", reader),
            layer = layer ?: throw Util.missingProperty("layer", "layer", reader),
            rainband = rainband
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapRainResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("time")
        stringAdapter.toJson(writer, value_.time)
        writer.name("tileset")
        stringAdapter.toJson(writer, value_.tileSet)
        writer.name("layer")
        stringAdapter.toJson(writer, value_.layer)
        writer.name("rainband")
        dataRainbandAdapter.toJson(writer, value_.rainband)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MapRainResponse.Data)"
    }
}
