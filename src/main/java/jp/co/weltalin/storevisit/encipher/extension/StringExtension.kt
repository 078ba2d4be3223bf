/*
 * Converts byte arrays to and from Base64 text through Okio, and joins string lists with no
 * separator.
 */
package jp.co.weltalin.storevisit.encipher.extension

import jp.co.weltalin.storevisit.encipher.SVEncipherError
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.toByteString

/**
 * Uses the standard padded Base64 alphabet, not the URL-safe one.
 */
internal fun encodeToBase64(bytes: ByteArray): String =
    bytes.toByteString().base64()

// Throws SVEncipherError when the input is not valid Base64.
internal fun decodeBase64(str: String): ByteArray =
    str.decodeBase64()?.toByteArray() ?: throw SVEncipherError()

internal fun concat(list: List<String>): String =
    list.joinTo(buffer = StringBuilder(), separator = "").toString()
