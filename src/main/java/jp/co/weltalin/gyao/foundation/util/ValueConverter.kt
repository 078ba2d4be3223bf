package jp.co.weltalin.gyao.foundation.util

import com.squareup.moshi.Moshi

/**
 * Converts a value read from an API answer to the type asked for: a value already of that type is returned as
 * it is, JSON text is read as that type.
 */
object ValueConverter {

    private val moshi = Moshi.Builder().build()

    @JvmStatic
    fun convert(type: Class<*>, value: Any?): Any? = when {
        value == null || type.isInstance(value) -> value
        value is String -> moshi.adapter(type).fromJson(value)
        else -> throw IllegalArgumentException("cannot convert ${value.javaClass.name} to ${type.name}")
    }
}
