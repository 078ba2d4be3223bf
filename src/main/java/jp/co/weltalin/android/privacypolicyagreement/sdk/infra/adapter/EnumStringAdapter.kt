/*
 * Builds a Moshi adapter for enums that implement ValueEnum, reading a JSON string and writing the
 * constant's toValue() string.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Creates an adapter that maps an enum to and from its string value.
 */
inline fun <reified T> createEnumStringJsonAdapter(): JsonAdapter<T> where T : Enum<T>, T : ValueEnum =
    object : JsonAdapter<T>() {
        @FromJson
        override fun fromJson(reader: JsonReader): T {
            // Moshi's nextString also accepts a number token and returns its string form, so 5 is
            // read as "5" before matching.
            val value = reader.nextString()
            // The first declared constant whose value equals the read string wins, and an
            // unmatched string throws instead of yielding null.
            return enumValues<T>().find { it.toValue() == value }
                ?: throw IllegalArgumentException(T::class.java.simpleName + ": " + value + " is invalid.")
        }

        @ToJson
        override fun toJson(writer: JsonWriter, value: T?) {
            // A null enum writes JSON null.
            writer.value(value?.toValue())
        }
    }
