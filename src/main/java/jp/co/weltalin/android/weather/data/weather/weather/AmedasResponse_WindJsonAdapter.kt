/*
 * Converts the wind object, which has two optional string members, velocity and direction, both
 * read and written through one shared String adapter. Neither key is required, so an empty object
 * {} decodes to Wind(velocity = null, direction = null). Unknown keys are skipped.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AmedasResponse_WindJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AmedasResponse.Wind>() {
    /**
     * selectName gives 0 for "velocity" and 1 for "direction". The when branches below depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "velocity",
        "direction"
    )

    /**
     * One nullable adapter serves both fields, and "velocity" is only the label passed to the
     * lookup.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "velocity")

    /**
     * 41 = 21 prefix characters + 19 for "AmedasResponse.Wind" + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("AmedasResponse.Wind").append(')')
    }

    override fun fromJson(reader: JsonReader): AmedasResponse.Wind {
        var velocity: String? = null
        var direction: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> velocity = stringAdapter.fromJson(reader)
                1 -> direction = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // There is no missing-property check here, so either value may stay null.
        return AmedasResponse.Wind(
            velocity = velocity,
            direction = direction
        )
    }

    /**
     * Keys are written velocity then direction, and null values are passed to the writer's null
     * handling.
     */
    override fun toJson(writer: JsonWriter, value_: AmedasResponse.Wind?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("velocity")
        stringAdapter.toJson(writer, value_.velocity)
        writer.name("direction")
        stringAdapter.toJson(writer, value_.direction)
        writer.endObject()
    }

}
