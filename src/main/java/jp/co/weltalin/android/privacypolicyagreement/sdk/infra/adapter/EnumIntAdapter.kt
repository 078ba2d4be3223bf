/*
 * Builds a Moshi adapter for enums that implement IntValueEnum, reading a JSON number and writing
 * the constant's toValue() int.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Creates an adapter that maps an enum to and from its int value.
 */
inline fun <reified T> createEnumIntJsonAdapter(): JsonAdapter<T> where T : Enum<T>, T : IntValueEnum =
    object : JsonAdapter<T>() {
        @FromJson
        override fun fromJson(reader: JsonReader): T {
            val value = reader.nextInt()
            // The search is linear over all constants, so if two constants share an int the first
            // one declared wins, and an int that matches none throws.
            return enumValues<T>().find { it.toValue() == value }
                ?: throw IllegalArgumentException(T::class.java.simpleName + ": " + value + " is invalid.")
        }

        @ToJson
        override fun toJson(writer: JsonWriter, value: T?) {
            // A null enum writes JSON null.
            writer.value(value?.toValue())
        }
    }
