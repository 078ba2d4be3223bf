/*
 * Converts a GetTyphoonResponse.Coordinates, a JSON object with Lat and Lon keys, keeping both
 * values as strings rather than numbers. fromJson accepts the two keys in either order, skips any
 * others and requires both to be present and non-null. toJson writes Lat and then Lon.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetTyphoonResponse_CoordinatesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetTyphoonResponse.Coordinates>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Lat", "Lon")

    /**
     * One String adapter, resolved once, serves both keys.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "lat")

    public override fun fromJson(reader: JsonReader): GetTyphoonResponse.Coordinates {
        var lat: String? = null
        var lon: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If the input repeats Lat, the last value wins.
                    lat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "Lat",
                            reader)
                }
                1 -> {
                    lon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "Lon",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // lat is checked first. So {"Lon":"1"} fails naming lat and Lat, and an object with
        // neither key also reports Lat.
        return GetTyphoonResponse.Coordinates(
                lat = lat ?: throw Util.missingProperty("lat", "Lat", reader),
                lon = lon ?: throw Util.missingProperty("lon", "Lon", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GetTyphoonResponse.Coordinates?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Lat")
        stringAdapter.toJson(writer, value_.lat)
        writer.name("Lon")
        stringAdapter.toJson(writer, value_.lon)
        writer.endObject()
    }

    /**
     * The capacity 52 equals the length of the string built below.
     */
    public override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("GetTyphoonResponse.Coordinates").append(')')
        }
}
