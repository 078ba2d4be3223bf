/*
 * Maps a typhoon Result object between JSON and its model. fromJson walks the object's keys once,
 * matching each against the options table and storing its value in a local. Only after endObject
 * does it build Result, throwing for any of the sixteen required properties that was absent.
 * String properties share one adapter, while nested objects and the two lists use adapters fetched
 * from Moshi once, at construction. toJson writes the same nineteen names in table order, so its
 * output parses back with this adapter.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetTyphoonResponse_ResultJsonAdapter(moshi: Moshi) :
        JsonAdapter<GetTyphoonResponse.Result>() {
    /**
     * Position in this table is the number selectName returns: TyphoonNumber is 0, Gaikyo 15 and
     * Forecast 18. Reordering names here without changing the when branches would send values into
     * the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("TyphoonNumber",
            "DisplayNumber", "Name", "RefTime", "ObservationTime", "Mode", "Scale", "Intensity",
            "Location", "Coordinates", "CenterPressure", "MaxWindSpeed", "InstWindSpeed",
            "MovingDirection", "MovingSpeed", "Gaikyo", "Image", "Estimated", "Forecast")

    /**
     * One adapter serves all twelve String properties; its third argument is a field name for
     * Moshi's error reporting, not a key read from JSON.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "typhoonNumber")

    private val coordinatesAdapter: JsonAdapter<GetTyphoonResponse.Coordinates> =
            moshi.adapter(GetTyphoonResponse.Coordinates::class.java, emptySet(), "coordinates")

    private val centerPressureAdapter:
            JsonAdapter<GetTyphoonResponse.CenterPressure> =
            moshi.adapter(GetTyphoonResponse.CenterPressure::class.java, emptySet(),
                    "centerPressure")

    private val instWindSpeedAdapter: JsonAdapter<GetTyphoonResponse.InstWindSpeed> =
            moshi.adapter(GetTyphoonResponse.InstWindSpeed::class.java, emptySet(),
                    "instWindSpeed")

    private val movingSpeedAdapter: JsonAdapter<GetTyphoonResponse.MovingSpeed> =
            moshi.adapter(GetTyphoonResponse.MovingSpeed::class.java, emptySet(), "movingSpeed")

    /**
     * Typed nullable because Image is optional: a JSON null or an absent key leaves image null
     * instead of failing.
     */
    private val imageAdapter: JsonAdapter<GetTyphoonResponse.Image?> =
            moshi.adapter(GetTyphoonResponse.Image::class.java, emptySet(), "image")

    /**
     * The list is read whole by an adapter for the parameterized List type, so each element goes
     * through the Estimated adapter Moshi resolves, and the list itself may be null or absent.
     */
    private val nullableListOfEstimatedAdapter: JsonAdapter<List<GetTyphoonResponse.Estimated>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    GetTyphoonResponse.Estimated::class.java), emptySet(), "estimated")

    private val nullableListOfForecastAdapter: JsonAdapter<List<GetTyphoonResponse.Forecast>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    GetTyphoonResponse.Forecast::class.java), emptySet(), "forecast")

    /**
     * 47 is the exact length: 21 for the prefix, 25 for the type name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("GetTyphoonResponse.Result").append(')')
    }

    override fun fromJson(reader: JsonReader): GetTyphoonResponse.Result {

        // Every local starts null, meaning the key has not been seen yet; a required property
        // never stores null, so null after the loop can only mean its key was absent.
        var typhoonNumber: String? = null
        var displayNumber: String? = null
        var name: String? = null
        var refTime: String? = null
        var observationTime: String? = null
        var mode: String? = null
        var scale: String? = null
        var intensity: String? = null
        var location: String? = null
        var coordinates: GetTyphoonResponse.Coordinates? = null
        var centerPressure: GetTyphoonResponse.CenterPressure? = null
        var maxWindSpeed: String? = null
        var instWindSpeed: GetTyphoonResponse.InstWindSpeed? = null
        var movingDirection: String? = null
        var movingSpeed: GetTyphoonResponse.MovingSpeed? = null
        var gaikyo: String? = null
        var image: GetTyphoonResponse.Image? = null
        var estimated: List<GetTyphoonResponse.Estimated>? = null
        var forecast: List<GetTyphoonResponse.Forecast>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Names not in the table give -1 and are skipped, so extra fields in the response
            // don't break parsing; a repeated name overwrites the earlier value.
            when (reader.selectName(options)) {
                // For required properties a JSON null throws right away, naming both the Kotlin
                // property and the JSON key, e.g. "TyphoonNumber": null fails here rather than at
                // construction.
                0 -> typhoonNumber = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("typhoonNumber", "TyphoonNumber", reader)
                1 -> displayNumber = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("displayNumber", "DisplayNumber", reader)
                2 -> name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "Name", reader)
                3 -> refTime = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("refTime", "RefTime", reader)
                4 -> observationTime = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("observationTime", "ObservationTime", reader)
                5 -> mode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("mode", "Mode", reader)
                6 -> scale = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("scale", "Scale", reader)
                7 -> intensity = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("intensity", "Intensity", reader)
                8 -> location = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("location", "Location", reader)
                // Nested objects are parsed by their own adapters, which consume the whole
                // sub-object and leave the reader at this object's next key.
                9 -> coordinates = coordinatesAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("coordinates", "Coordinates", reader)
                10 -> centerPressure = centerPressureAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("centerPressure", "CenterPressure", reader)
                11 -> maxWindSpeed = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("maxWindSpeed", "MaxWindSpeed", reader)
                12 -> instWindSpeed = instWindSpeedAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("instWindSpeed", "InstWindSpeed", reader)
                13 -> movingDirection = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("movingDirection", "MovingDirection", reader)
                14 -> movingSpeed = movingSpeedAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("movingSpeed", "MovingSpeed", reader)
                15 -> gaikyo = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("gaikyo", "Gaikyo", reader)
                // The last three keys have no null check: a JSON null is stored as null, the same
                // as never seeing the key.
                16 -> image = imageAdapter.fromJson(reader)
                17 -> estimated = nullableListOfEstimatedAdapter.fromJson(reader)
                18 -> forecast = nullableListOfForecastAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and skipValue must both run; skipping only the name would leave its
                    // value to be read as the next key.
                    reader.skipValue()
                }
            }
        }
        // Required-property checks come only after this, so a missing key is found after the whole
        // object has been read, not at the first gap.
        reader.endObject()
        // Required locals are checked in argument order, so when several keys are missing the
        // error names the first one here, e.g. missing Name and Mode reports Name.
        return GetTyphoonResponse.Result(
                typhoonNumber = typhoonNumber ?: throw Util.missingProperty("typhoonNumber",
                        "TyphoonNumber", reader),
                displayNumber = displayNumber ?: throw Util.missingProperty("displayNumber",
                        "DisplayNumber", reader),
                name = name ?: throw Util.missingProperty("name", "Name", reader),
                refTime = refTime ?: throw Util.missingProperty("refTime", "RefTime", reader),
                observationTime = observationTime ?: throw
                Util.missingProperty("observationTime", "ObservationTime", reader),
                mode = mode ?: throw Util.missingProperty("mode", "Mode", reader),
                scale = scale ?: throw Util.missingProperty("scale", "Scale", reader),
                intensity = intensity ?: throw Util.missingProperty("intensity", "Intensity",
                        reader),
                location = location ?: throw Util.missingProperty("location", "Location", reader),
                coordinates = coordinates ?: throw Util.missingProperty("coordinates",
                        "Coordinates", reader),
                centerPressure = centerPressure ?: throw Util.missingProperty("centerPressure",
                        "CenterPressure", reader),
                maxWindSpeed = maxWindSpeed ?: throw Util.missingProperty("maxWindSpeed",
                        "MaxWindSpeed", reader),
                instWindSpeed = instWindSpeed ?: throw Util.missingProperty("instWindSpeed",
                        "InstWindSpeed", reader),
                movingDirection = movingDirection ?: throw Util.missingProperty("movingDirection",
                        "MovingDirection", reader),
                movingSpeed = movingSpeed ?: throw Util.missingProperty("movingSpeed",
                        "MovingSpeed", reader),
                gaikyo = gaikyo ?: throw Util.missingProperty("gaikyo", "Gaikyo", reader),
                image = image,
                estimated = estimated,
                forecast = forecast
        )
    }

    /**
     * A null Result can't be written by this adapter; a caller needing that must wrap it with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: GetTyphoonResponse.Result?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nineteen names are written every time, in the same order as the options table,
        // regardless of which were present when the value was read.
        writer.beginObject()
        writer.name("TyphoonNumber")
        stringAdapter.toJson(writer, value_.typhoonNumber)
        writer.name("DisplayNumber")
        stringAdapter.toJson(writer, value_.displayNumber)
        writer.name("Name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("RefTime")
        stringAdapter.toJson(writer, value_.refTime)
        writer.name("ObservationTime")
        stringAdapter.toJson(writer, value_.observationTime)
        writer.name("Mode")
        stringAdapter.toJson(writer, value_.mode)
        writer.name("Scale")
        stringAdapter.toJson(writer, value_.scale)
        writer.name("Intensity")
        stringAdapter.toJson(writer, value_.intensity)
        writer.name("Location")
        stringAdapter.toJson(writer, value_.location)
        writer.name("Coordinates")
        coordinatesAdapter.toJson(writer, value_.coordinates)
        writer.name("CenterPressure")
        centerPressureAdapter.toJson(writer, value_.centerPressure)
        writer.name("MaxWindSpeed")
        stringAdapter.toJson(writer, value_.maxWindSpeed)
        writer.name("InstWindSpeed")
        instWindSpeedAdapter.toJson(writer, value_.instWindSpeed)
        writer.name("MovingDirection")
        stringAdapter.toJson(writer, value_.movingDirection)
        writer.name("MovingSpeed")
        movingSpeedAdapter.toJson(writer, value_.movingSpeed)
        writer.name("Gaikyo")
        stringAdapter.toJson(writer, value_.gaikyo)
        // image, estimated and forecast may be null, so their adapters can receive null here;
        // whether a null pair appears in the output depends on the writer's serializeNulls
        // setting.
        writer.name("Image")
        imageAdapter.toJson(writer, value_.image)
        writer.name("Estimated")
        nullableListOfEstimatedAdapter.toJson(writer, value_.estimated)
        writer.name("Forecast")
        nullableListOfForecastAdapter.toJson(writer, value_.forecast)
        // Keys skipped while reading are not kept in the model, so reading and then writing drops
        // them.
        writer.endObject()
    }
}
