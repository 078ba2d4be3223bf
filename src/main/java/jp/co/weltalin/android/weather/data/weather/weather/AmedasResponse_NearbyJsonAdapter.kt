/*
 * Converts the nearby object, which holds at most one optional Latest observation under the key
 * "latest", and skips any other keys. Unlike the top-level adapter, this adapter accepts a null or
 * absent "latest" and yields Nearby(latest = null).
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AmedasResponse_NearbyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AmedasResponse.Nearby>() {
    /**
     * Index 0 is "latest". Every other name gives -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "latest"
    )

    private val latestAdapter: JsonAdapter<AmedasResponse.Latest> =
        moshi.adapter(AmedasResponse.Latest::class.java,
            emptySet(), "latest")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("AmedasResponse.Nearby").append(')')
    }

    override fun fromJson(reader: JsonReader): AmedasResponse.Nearby {
        var latest: AmedasResponse.Latest? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check here. A JSON null stores null, and a repeated key
                // replaces the earlier value.
                0 -> latest = latestAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AmedasResponse.Nearby(
            latest = latest
        )
    }

    /**
     * The key is written even when latest is null, and the Latest adapter together with the
     * writer's null handling decides the output.
     */
    override fun toJson(writer: JsonWriter, value_: AmedasResponse.Nearby?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latest")
        latestAdapter.toJson(writer, value_.latest)
        writer.endObject()
    }

}
