/*
 * Reads and writes MapRainResponse JSON with Moshi, passing each field to an adapter fetched from
 * the Moshi instance at construction. fromJson walks the object key by key and matches names
 * against a fixed options table. It keeps the last value seen for each key and builds the response
 * only after the object closes, so required fields are checked once every key has been read.
 * toJson writes the three keys in a fixed order: observation, dataList, rainband.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("JoinDeclarationAndAssignment")
class MapRainResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MapRainResponse>() {

    /**
     * The order here fixes the indices that selectName returns: observation is 0, dataList is 1
     * and rainband is 2. Reordering this table means changing the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("observation", "dataList", "rainband")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "observation")

    private val listOfDataAdapter: JsonAdapter<List<MapRainResponse.Data>> = moshi.adapter(Types.newParameterizedType(List::class.java, MapRainResponse.Data::class.java), emptySet(), "dataList")

    private val nullableRainbandAdapter: JsonAdapter<MapRainResponse.Rainband> = moshi.adapter(MapRainResponse.Rainband::class.java, emptySet(), "rainband")

    override fun fromJson(reader: JsonReader): MapRainResponse {
        var observation: String? = null
        var dataList: List<MapRainResponse.Data>? = null
        var rainband: MapRainResponse.Rainband? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required field fails here at once, with an error
                    // naming the Kotlin property and then the JSON key.
                    observation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("observation", "observation", reader)
                }
                1 -> {
                    dataList = listOfDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dataList", "dataList", reader)
                }
                2 -> {
                    rainband = nullableRainbandAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, so a missing observation or dataList
        // throws here, while rainband stays null; for example {"observation":"a","dataList":[]}
        // yields a response whose rainband is null.
        return MapRainResponse(
            observation = observation ?: throw Util.missingProperty("observation", "observation", reader),
            dataList = dataList ?: throw Util.missingProperty("dataList", "dataList", reader),
            rainband = rainband
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapRainResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("observation")
        stringAdapter.toJson(writer, value_.observation)
        writer.name("dataList")
        listOfDataAdapter.toJson(writer, value_.dataList)
        writer.name("rainband")
        nullableRainbandAdapter.toJson(writer, value_.rainband)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MapRainResponse)"
    }
}
