/*
 * Converts between MapTyphoonResponse and a JSON object with an integer "typhoonFlag" and three
 * string members: "observation", "tileSet" and "entireBoundingBox5Days". fromJson matches each
 * member name against the options table. It decodes the flag with the Int adapter and the other
 * three with one shared String adapter, skipping unknown members and letting a repeated key
 * overwrite its earlier value. A JSON null throws as soon as it is read; an absent member throws
 * after the object closes. toJson writes the four members in table order, using the same key
 * spellings.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapTyphoonResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MapTyphoonResponse>() {
    /**
     * Positions 0 to 3 select the branches in fromJson. This key is "tileSet" with a capital S,
     * unlike "tileset" in the thunder data.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("typhoonFlag", "observation",
        "tileSet", "entireBoundingBox5Days")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "typhoonFlag")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "observation")

    /**
     * 40 is the exact length of "GeneratedJsonAdapter(MapTyphoonResponse)": 21 + 18 + 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MapTyphoonResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MapTyphoonResponse {
        // A boxed Int? tells "not yet seen" apart from a real flag value of 0.
        var typhoonFlag: Int? = null
        var observation: String? = null
        var tileSet: String? = null
        var entireBoundingBox5Days: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A JSON null for the flag throws here instead of falling back to 0.
                    typhoonFlag = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typhoonFlag", "typhoonFlag", reader)
                }

                1 -> {
                    observation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("observation", "observation", reader)
                }

                2 -> {
                    tileSet = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tileSet", "tileSet", reader)
                }

                3 -> {
                    entireBoundingBox5Days = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entireBoundingBox5Days", "entireBoundingBox5Days", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards the unknown member's name and entire value so the loop resumes at
                    // the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are evaluated in order, so when several members are absent, only the first is
        // reported. For example, a response with only "tileSet" fails on typhoonFlag.
        return MapTyphoonResponse(
            typhoonFlag = typhoonFlag ?: throw Util.missingProperty("typhoonFlag", "typhoonFlag", reader),
            observation = observation ?: throw Util.missingProperty("observation", "observation", reader),
            tileSet = tileSet ?: throw Util.missingProperty("tileSet", "tileSet", reader),
            entireBoundingBox5Days = entireBoundingBox5Days ?: throw Util.missingProperty("entireBoundingBox5Days", "entireBoundingBox5Days", reader)
        )
    }

    /**
     * A null value throws instead of writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: MapTyphoonResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("typhoonFlag")
        // The flag is written as a JSON number, the same form fromJson reads it back from.
        intAdapter.toJson(writer, value_.typhoonFlag)
        writer.name("observation")
        stringAdapter.toJson(writer, value_.observation)
        writer.name("tileSet")
        stringAdapter.toJson(writer, value_.tileSet)
        writer.name("entireBoundingBox5Days")
        stringAdapter.toJson(writer, value_.entireBoundingBox5Days)
        writer.endObject()
    }
}
