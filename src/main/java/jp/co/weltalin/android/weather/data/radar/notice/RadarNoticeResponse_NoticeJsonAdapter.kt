/*
 * Converts a single notice between JSON and Kotlin, and it is the only adapter here with a
 * required field. It reads message with a String adapter and passes url, library and app to their
 * own adapters, the last two obtained from Moshi for the Library and App classes. Each field is
 * collected into a local during the loop, and the Notice is built after endObject, once the
 * presence of message can be checked.
 */
package jp.co.weltalin.android.weather.data.radar.notice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RadarNoticeResponse_NoticeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadarNoticeResponse.Notice>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message", "url", "library",
        "app")

    /**
     * messageAdapter is typed non-null, but fromJson can still return null for a JSON null, hence
     * the explicit check below.
     */
    private val messageAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "message")

    private val urlAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "url")

    private val libraryAdapter: JsonAdapter<RadarNoticeResponse.Library?> =
        moshi.adapter<RadarNoticeResponse.Library?>(RadarNoticeResponse.Library::class.java,
        emptySet(), "library")

    private val appAdapter: JsonAdapter<RadarNoticeResponse.App?> =
        moshi.adapter<RadarNoticeResponse.App?>(RadarNoticeResponse.App::class.java, emptySet(),
        "app")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun fromJson(reader: JsonReader): RadarNoticeResponse.Notice {
        // message is nullable locally so that its absence can be detected after the loop.
        var message: String? = null
        var url: String? = null
        var library: RadarNoticeResponse.Library? = null
        var app: RadarNoticeResponse.App? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit "message": null throws here at once, while an absent message is
                // caught only after the object ends.
                0 -> message = messageAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("message", "message", reader)
                1 -> url = urlAdapter.fromJson(reader)
                2 -> library = libraryAdapter.fromJson(reader)
                3 -> app = appAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"url":"x"} this throws the missing-property error because message was never set.
        return RadarNoticeResponse.Notice(
            message = message ?: throw Util.missingProperty("message", "message", reader),
            url = url,
            library = library,
            app = app
        )
    }

    override fun toJson(writer: JsonWriter, value_: RadarNoticeResponse.Notice?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        messageAdapter.toJson(writer, value_.message)
        writer.name("url")
        urlAdapter.toJson(writer, value_.url)
        writer.name("library")
        libraryAdapter.toJson(writer, value_.library)
        writer.name("app")
        appAdapter.toJson(writer, value_.app)
        writer.endObject()
    }

    /**
     * 48 = 21 for the prefix, 26 for RadarNoticeResponse.Notice and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("RadarNoticeResponse.Notice").append(')')
    }
}
