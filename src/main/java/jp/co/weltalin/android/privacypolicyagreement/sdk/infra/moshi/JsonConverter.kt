/*
 * Holds one shared Moshi instance that is set up the first time the object is accessed, with a
 * Date adapter, string-coded adapters for AgreementType, ContentType and ContentItemType, an
 * int-coded adapter for PpaAgreementStatus, and a reflective Kotlin adapter factory. Moshi tries
 * factories in the order they were added, and the factory is added last. So these four enums and
 * Date use the explicit mappings, while other Kotlin classes fall back to reflection. Each enum
 * adapter repeats the lookup of createEnumStringJsonAdapter or createEnumIntJsonAdapter. It is
 * typed as JsonAdapter<Enum<*>>, so its writer has to cast the value back to the value interface.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra.moshi

import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter.ValueEnum
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter.DateJsonAdapter
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter.IntValueEnum
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.AgreementType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentItemType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaAgreementStatus

/**
 * JsonConverter
 */
internal object JsonConverter {

    /**
     * Moshi instance
     */
    val moshi: Moshi =
        Moshi.Builder()
            .add(Date::class.java, DateJsonAdapter())
            .add(AgreementType::class.java, object : JsonAdapter<Enum<*>>() {
                // Reads a JSON string and returns the matching AgreementType, so an unknown code
                // fails the whole parse rather than becoming null.
                @FromJson
                override fun fromJson(reader: JsonReader): Enum<*> {
                    val value = reader.nextString()
                    // values() returns a new array on each call, and the first constant whose
                    // toValue() equals the string is returned.
                    return AgreementType.values().find { it.toValue() == value }
                        ?: throw IllegalArgumentException(AgreementType::class.java.simpleName + ": " + value + " is invalid.")
                }

                // A null value passes through the safe call as null and is written as JSON null.
                @ToJson
                override fun toJson(writer: JsonWriter, value: Enum<*>?) {
                    // The cast throws ClassCastException for an enum that does not implement
                    // ValueEnum.
                    writer.value((value as ValueEnum?)?.toValue())
                }
            })
            .add(ContentType::class.java, object : JsonAdapter<Enum<*>>() {
                @FromJson
                override fun fromJson(reader: JsonReader): Enum<*> {
                    val value = reader.nextString()
                    // This is the same string lookup, done against the ContentType constants.
                    return ContentType.values().find { it.toValue() == value }
                        ?: throw IllegalArgumentException(ContentType::class.java.simpleName + ": " + value + " is invalid.")
                }

                @ToJson
                override fun toJson(writer: JsonWriter, value: Enum<*>?) {
                    // A non-ValueEnum argument throws ClassCastException here as well.
                    writer.value((value as ValueEnum?)?.toValue())
                }
            })
            .add(ContentItemType::class.java, object : JsonAdapter<Enum<*>>() {
                @FromJson
                override fun fromJson(reader: JsonReader): Enum<*> {
                    val value = reader.nextString()
                    // This is the same string lookup, done against the ContentItemType constants,
                    // with the same exception for an unmatched value.
                    return ContentItemType.values().find { it.toValue() == value }
                        ?: throw IllegalArgumentException(ContentItemType::class.java.simpleName + ": " + value + " is invalid.")
                }

                @ToJson
                override fun toJson(writer: JsonWriter, value: Enum<*>?) {
                    writer.value((value as ValueEnum?)?.toValue())
                }
            })
            .add(PpaAgreementStatus::class.java, object : JsonAdapter<Enum<*>>() {
                @FromJson
                override fun fromJson(reader: JsonReader): Enum<*> {
                    // Moshi's nextInt also parses a quoted numeric string, so both 1 and "1" read
                    // as 1, while other tokens fail with JsonDataException.
                    val value = reader.nextInt()
                    // A number with no matching PpaAgreementStatus constant throws
                    // IllegalArgumentException.
                    return PpaAgreementStatus.values().find { it.toValue() == value }
                        ?: throw IllegalArgumentException(PpaAgreementStatus::class.java.simpleName + ": " + value + " is invalid.")
                }

                @ToJson
                override fun toJson(writer: JsonWriter, value: Enum<*>?) {
                    // The cast throws ClassCastException for an enum that does not implement
                    // IntValueEnum.
                    writer.value((value as IntValueEnum?)?.toValue())
                }
            })
            .add(KotlinJsonAdapterFactory())
            .build()
}
