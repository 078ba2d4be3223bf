/*
 * Converts between MapThunderResponse.Data and a JSON object with three string members: "time",
 * "tileset" and "layer". fromJson reads the members in one pass, matches each name against the
 * options table, and decodes every value with the shared String adapter. A missing member or a
 * JSON null fails the read. toJson writes the same three keys in a fixed order.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapThunderResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<MapThunderResponse.Data>() {
    /**
     * The position of each name here is the branch number used in fromJson, so the order must
     * match the cases 0, 1 and 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "tileset", "layer")

    /**
     * A single String adapter serves all three properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "time")

    /**
     * 45 is the exact length of "GeneratedJsonAdapter(MapThunderResponse.Data)": 21 + 23 + 1.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("MapThunderResponse.Data").append(')')
    }

    override fun fromJson(reader: JsonReader): MapThunderResponse.Data {
        // Each value stays null until its key is read. If a key appears twice, the later value
        // overwrites the earlier one.
        var time: String? = null
        var tileSet: String? = null
        var layer: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                        "time", reader)
                }

                1 -> {
                    // The Kotlin property is tileSet, but the JSON key is "tileset" with a
                    // lowercase s.
                    tileSet = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tileSet",
                        "tileset", reader)
                }

                2 -> {
                    layer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layer",
                        "layer", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and the whole value, including any nested object or array, must
                    // both be consumed so the loop resumes at the next member.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked only after the object closes. For example, {"time":"a","layer":"b"}
        // throws missingProperty for tileSet.
        return MapThunderResponse.Data(
            time = time ?: throw Util.missingProperty("time", "time", reader),
            tileSet = tileSet ?: throw Util.missingProperty("tileSet", "tileset", reader),
            layer = layer ?: throw Util.missingProperty("layer", "layer", reader)
        )
    }

    /**
     * Writes "tileset" in lowercase, so the output reads back through fromJson.
     */
    override fun toJson(writer: JsonWriter, value_: MapThunderResponse.Data?) {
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
        writer.endObject()
    }
}
