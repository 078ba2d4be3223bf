package jp.co.weltalin.android.haas.storevisit.common.util

import java.security.MessageDigest

/** Lower-case hex MD5 of the UTF-8 bytes, e.g. for a cache file name. */
internal fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
