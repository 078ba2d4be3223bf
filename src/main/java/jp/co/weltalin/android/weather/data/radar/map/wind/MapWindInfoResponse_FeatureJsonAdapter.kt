/*
 * Converts one MapWindInfoResponse.Feature to and from JSON and is the adapter Moshi resolves for
 * each element of the features list. fromJson matches each key against options and parses it with
 * the adapter for its Kotlin type into a nullable local. It builds the Feature after endObject
 * only if all fourteen keys were present and non-null. The five adapters are shared by type: three
 * strings, six doubles, two ints, two floats and one list. toJson writes the fourteen keys in the
 * same order as options.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapWindInfoResponse_FeatureJsonAdapter(moshi: Moshi) :
    JsonAdapter<MapWindInfoResponse.Feature>() {
    /**
     * Position in this list is the index selectName returns, and each when branch in fromJson is
     * numbered to match, from observation 0 through dateList 13. Inserting a name anywhere but the
     * end shifts every later index.
     */
    private val options = JsonReader.Options.of(
        "observation",
        "baseDate",
        "model",
        "minLat",
        "maxLat",
        "minLon",
        "maxLon",
        "latDiff",
        "lonDiff",
        "latPoints",
        "lonPoints",
        "minVectorValue",
        "maxVectorValue",
        "dateList"
    )
    /**
     * Shared by observation, baseDate and model. In the same way, doubleAdapter serves all six
     * coordinate values and intAdapter serves both point counts.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "observation")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.java,
        emptySet<Annotation>(), "minLat"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet<Annotation>(), "latPoints"
    )
    /**
     * The vector values are declared Float, so each number read is narrowed to Float and keeps
     * only about seven significant digits; 0.1234567891 comes back close to 0.12345679.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.java,
        emptySet<Annotation>(), "minVectorValue"
    )
    /**
     * Parameterized with String so the list adapter decodes every dateList entry as a String. An
     * empty array gives an empty list.
     */
    private val listOfStringAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet<Annotation>(), "dateList"
    )

    override fun fromJson(reader: JsonReader): MapWindInfoResponse.Feature {
        // Each local stays null until its key is read. At the end, null can only mean the key was
        // absent, because an explicit JSON null is rejected by unexpectedNull when it is read.
        var observation: String? = null
        var baseDate: String? = null
        var model: String? = null
        var minLat: Double? = null
        var maxLat: Double? = null
        var minLon: Double? = null
        var maxLon: Double? = null
        var latDiff: Double? = null
        var lonDiff: Double? = null
        var latPoints: Int? = null
        var lonPoints: Int? = null
        var minVectorValue: Float? = null
        var maxVectorValue: Float? = null
        var dateList: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order. Unknown ones return -1 and are skipped together with
            // their value, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> observation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "observation",
                    "observation",
                    reader
                )
                1 -> baseDate =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("baseDate", "baseDate", reader)
                2 -> model =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model", reader)
                3 -> minLat =
                    doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minLat", "minLat", reader)
                4 -> maxLat =
                    doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxLat", "maxLat", reader)
                5 -> minLon =
                    doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minLon", "minLon", reader)
                6 -> maxLon =
                    doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxLon", "maxLon", reader)
                7 -> latDiff =
                    doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latDiff", "latDiff", reader)
                8 -> lonDiff =
                    doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lonDiff", "lonDiff", reader)
                // intAdapter reads with nextInt, so 12.0 is accepted as 12, but 12.5 or a value
                // beyond the Int range throws instead of being truncated.
                9 -> latPoints =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latPoints", "latPoints", reader)
                10 -> lonPoints =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lonPoints", "lonPoints", reader)
                11 -> minVectorValue =
                    floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "minVectorValue",
                        "minVectorValue",
                        reader
                    )
                12 -> maxVectorValue =
                    floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxVectorValue",
                        "maxVectorValue",
                        reader
                    )
                13 -> dateList =
                    listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateList", "dateList", reader)
            }
        }
        reader.endObject()
        // The arguments are positional and must follow the Feature constructor's order. Six of
        // them share the Double type, so swapping two of them, such as minLat and maxLat, would
        // still compile.
        return MapWindInfoResponse.Feature(
            observation ?: throw Util.missingProperty("observation", "observation", reader),
            baseDate ?: throw Util.missingProperty("baseDate", "baseDate", reader),
            model ?: throw Util.missingProperty("model", "model", reader),
            minLat ?: throw Util.missingProperty("minLat", "minLat", reader),
            maxLat ?: throw Util.missingProperty("maxLat", "maxLat", reader),
            minLon ?: throw Util.missingProperty("minLon", "minLon", reader),
            maxLon ?: throw Util.missingProperty("maxLon", "maxLon", reader),
            latDiff ?: throw Util.missingProperty("latDiff", "latDiff", reader),
            lonDiff ?: throw Util.missingProperty("lonDiff", "lonDiff", reader),
            latPoints ?: throw Util.missingProperty("latPoints", "latPoints", reader),
            lonPoints ?: throw Util.missingProperty("lonPoints", "lonPoints", reader),
            minVectorValue ?: throw Util.missingProperty("minVectorValue", "minVectorValue", reader),
            maxVectorValue ?: throw Util.missingProperty("maxVectorValue", "maxVectorValue", reader),
            dateList ?: throw Util.missingProperty("dateList", "dateList", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapWindInfoResponse.Feature?) {
        // A null Feature throws NullPointerException instead of writing JSON null. Wrapping the
        // adapter with nullSafe() writes null before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("observation")
        stringAdapter.toJson(writer, value_.observation)
        writer.name("baseDate")
        stringAdapter.toJson(writer, value_.baseDate)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("minLat")
        doubleAdapter.toJson(writer, value_.minLat)
        writer.name("maxLat")
        doubleAdapter.toJson(writer, value_.maxLat)
        writer.name("minLon")
        doubleAdapter.toJson(writer, value_.minLon)
        writer.name("maxLon")
        doubleAdapter.toJson(writer, value_.maxLon)
        writer.name("latDiff")
        doubleAdapter.toJson(writer, value_.latDiff)
        writer.name("lonDiff")
        doubleAdapter.toJson(writer, value_.lonDiff)
        writer.name("latPoints")
        intAdapter.toJson(writer, value_.latPoints)
        writer.name("lonPoints")
        intAdapter.toJson(writer, value_.lonPoints)
        writer.name("minVectorValue")
        floatAdapter.toJson(writer, value_.minVectorValue)
        writer.name("maxVectorValue")
        floatAdapter.toJson(writer, value_.maxVectorValue)
        writer.name("dateList")
        listOfStringAdapter.toJson(writer, value_.dateList)
        writer.endObject()
    }

    override fun toString(): String {
        // 49 is the exact result length: 21 for "GeneratedJsonAdapter(", 27 for
        // "MapWindInfoResponse.Feature" and 1 for ")".
        return StringBuilder(49).apply {
            append("GeneratedJsonAdapter(").append("MapWindInfoResponse.Feature").append(')')
        }.toString()
    }
}
