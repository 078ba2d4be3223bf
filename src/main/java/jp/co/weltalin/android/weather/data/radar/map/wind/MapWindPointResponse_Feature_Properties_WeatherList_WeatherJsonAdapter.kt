/*
 * Converts one wind forecast entry between JSON and Weather. fromJson collects six fields into
 * nullable locals, choosing the field by its index in the options table, and builds the object
 * only after the closing brace, so the order of fields in the input does not matter. Five fields
 * are required and must not be null, while "overview" may be null or missing. toJson writes all
 * six names every time.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class MapWindPointResponse_Feature_Properties_WeatherList_WeatherJsonAdapter(moshi: Moshi) :
        JsonAdapter<MapWindPointResponse.Feature.Properties.WeatherList.Weather>() {
    /**
     * Each name's position here is its case number in fromJson, so reordering this list means
     * renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "date", "speed",
            "directionAngle", "directionExpression", "overview")

    /**
     * One adapter serves all four required text fields: type, date, speed and directionExpression.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "directionAngle")

    /**
     * A separate nullable adapter for overview, so a JSON null is stored as null instead of
     * raising an error.
     */
    private val overviewAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "overview")

    public override fun fromJson(reader: JsonReader): MapWindPointResponse.Feature.Properties.WeatherList.Weather {
        var type: String? = null
        var date: String? = null
        var speed: String? = null
        var directionAngle: Double? = null
        var directionExpression: String? = null
        var overview: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                2 -> speed = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speed", "speed", reader)
                // A null angle fails here through unexpectedNull, while a missing angle is caught
                // only after the loop through missingProperty.
                3 -> directionAngle = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("directionAngle", "directionAngle", reader)
                4 -> directionExpression = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("directionExpression", "directionExpression", reader)
                // There is no null check, so an explicit null and a missing key both leave
                // overview null.
                5 -> overview = overviewAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any required local still null at this point means its key never appeared. For example,
        // an entry with only "type" and "date" fails on speed, the first unset field in this
        // order.
        return MapWindPointResponse.Feature.Properties.WeatherList.Weather(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            date = date ?: throw Util.missingProperty("date", "date", reader),
            speed = speed ?: throw Util.missingProperty("speed", "speed", reader),
            directionAngle = directionAngle ?: throw Util.missingProperty("directionAngle",
                    "directionAngle", reader),
            directionExpression = directionExpression ?: throw
                    Util.missingProperty("directionExpression", "directionExpression", reader),
            overview = overview
        )
    }

    public override fun toJson(writer: JsonWriter,
            value_: MapWindPointResponse.Feature.Properties.WeatherList.Weather?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("speed")
        stringAdapter.toJson(writer, value_.speed)
        writer.name("directionAngle")
        doubleAdapter.toJson(writer, value_.directionAngle)
        writer.name("directionExpression")
        stringAdapter.toJson(writer, value_.directionExpression)
        writer.name("overview")
        // overview goes through the nullable adapter, so a null value is handed to the writer as
        // null rather than throwing.
        overviewAdapter.toJson(writer, value_.overview)
        writer.endObject()
    }

    public override fun toString(): String {
        val s = StringBuilder(81).append("GeneratedJsonAdapter(") .append("MapWindPointResponse.Feature.Properties.WeatherList.Weather").append(')').toString()
        return s
    }
}
