/*
 * Gzip-compresses a string to bytes and back, using UTF-8 both ways so the two functions
 * round-trip.
 */
package jp.co.weltalin.storevisit.encipher.extension

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

@Throws(IOException::class)
internal fun gzipCompress(str: String): ByteArray {
    val outputStream = ByteArrayOutputStream()
    // use closes the writer, which writes the gzip trailer, so outputStream is complete only after
    // this block ends.
    GZIPOutputStream(outputStream)
        .bufferedWriter(Charsets.UTF_8)
        .use {
            it.write(str)
        }
    return outputStream.toByteArray()
}

@Throws(IOException::class)
internal fun gzipUncompress(bytes: ByteArray): String {
    // Malformed or truncated gzip data throws an IOException.
    return GZIPInputStream(ByteArrayInputStream(bytes))
        .bufferedReader(Charsets.UTF_8)
        .use {
            it.readText()
        }
}
