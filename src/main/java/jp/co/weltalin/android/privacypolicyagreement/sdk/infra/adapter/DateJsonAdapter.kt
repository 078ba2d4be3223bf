/*
 * Converts java.util.Date to and from JSON strings with SimpleDateFormat, and passes a JSON null
 * through as null in both directions.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads and writes dates as ISO 8601 strings with an offset, e.g. 2024-04-01T00:00:00+09:00.
 */
internal class DateJsonAdapter : JsonAdapter<Date>() {
    override fun fromJson(reader: JsonReader): Date? =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else dateFormat.parse(reader.nextString())

    override fun toJson(writer: JsonWriter, value: Date?) {
        writer.value(value?.let { dateFormat.format(it) })
    }

    companion object {
        /**
         * A new formatter is made on each access because SimpleDateFormat is not thread-safe; it
         * formats in the device's default time zone, and a parse failure throws ParseException.
         */
        val dateFormat: SimpleDateFormat
            get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
    }
}
