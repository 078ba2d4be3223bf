package jp.co.weltalin.android.yjtop.domain.util

import java.security.MessageDigest

/**
 * SHA-256 of a text as lower-case hex, used for ids and cache keys that must not be kept in the clear.
 */
object HashUtil {

    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
