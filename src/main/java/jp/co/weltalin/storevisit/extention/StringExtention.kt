package jp.co.weltalin.storevisit.extention

import ip.a_2 as Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * An empty list gives an empty string.
 */
fun concat(list: List<String>): String {
    return list.joinTo(buffer = StringBuilder(), separator = "").toString()
}

// Gzip-compresses the UTF-8 text and returns it Base64-encoded.
fun gzipBase64(str: String): String {
    val os = ByteArrayOutputStream()
    // Closing through use flushes the writer and writes the gzip trailer, so os must only be read
    // after this line.
    GZIPOutputStream(os).writer(Charsets.UTF_8).buffered().use { it.write(str) }
    return Base64.n(os.toByteArray()).toString(Charsets.UTF_8)
}

// Base64-decodes the text and returns the gunzipped UTF-8 content.
fun ungzipBase64(str: String): String {
    val bytes = Base64.m(str.toByteArray(Charsets.UTF_8))
    return GZIPInputStream(ByteArrayInputStream(bytes)).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
