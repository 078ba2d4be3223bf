/*
 * Converts the top-level object between JSON and AmedasResponse, where "latest" is required and
 * "nearby" is optional. Each member goes to an adapter that the Moshi instance supplies when this
 * one is built. fromJson scans the object's names once and collects the values into locals. It
 * builds the result only after endObject, so a missing "latest" is reported after the whole object
 * has been consumed. toJson writes both names in a fixed order.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.android.weather.data.network.moshi.AssumeNoDataIfArray
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AmedasResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AmedasResponse>() {
    /**
     * selectName returns the position in this list: 0 for "latest", 1 for "nearby", and -1 for any
     * other name. The branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "latest", "nearby"
    )

    private val latestAdapter: JsonAdapter<AmedasResponse.Latest> =
        moshi.adapter(AmedasResponse.Latest::class.java,
            emptySet(), "latest")

    /**
     * Nearby is looked up with the AssumeNoDataIfArray qualifier, so Moshi picks the adapter
     * registered for that annotation rather than the plain Nearby adapter.
     */
    private val nullableNearbyAtAssumeNoDataIfArrayAdapter:
            JsonAdapter<AmedasResponse.Nearby?> =
        moshi.adapter(AmedasResponse.Nearby::class.java,
            setOf(AssumeNoDataIfArray()), "nearby")

    /**
     * The capacity of 36 is the exact output length: 21 prefix characters, 14 for the type name
     * and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AmedasResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AmedasResponse {
        var latest: AmedasResponse.Latest? = null
        var nearby: AmedasResponse.Nearby? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once, while a repeated key just overwrites the
                // earlier value.
                0 -> latest = latestAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "latest",
                    "latest",
                    reader
                )
                // A null value is kept as null, and an absent key also leaves nearby null.
                1 -> nearby = nullableNearbyAtAssumeNoDataIfArrayAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AmedasResponse(
            latest = latest ?: throw Util.missingProperty("latest", "latest", reader),
            nearby = nearby
        )
    }

    override fun toJson(writer: JsonWriter, value_: AmedasResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latest")
        latestAdapter.toJson(writer, value_.latest)
        writer.name("nearby")
        nullableNearbyAtAssumeNoDataIfArrayAdapter.toJson(writer, value_.nearby)
        writer.endObject()
    }

}
