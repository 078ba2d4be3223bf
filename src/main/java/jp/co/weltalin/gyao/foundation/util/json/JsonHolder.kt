package jp.co.weltalin.gyao.foundation.util.json

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/** Holds the foundation's JSON parser (Moshi) for lists of values. */
object JsonHolder {

    val parser = Parser(Moshi.Builder().add(KotlinJsonAdapterFactory()).build())

    /** A JSON array text as a list of the type; unreadable text gives an empty list. */
    @JvmStatic
    fun <T> fromJsonArray(type: Class<T>, json: String): List<T> = parser.parse(type, json)

    class Parser(private val moshi: Moshi) {
        fun <T> parse(type: Class<T>, json: String): List<T> = try {
            moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, type)).fromJson(json) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
