/*
 * A synchronous POST helper that opens a fresh connection for each call. Its one piece of state,
 * the last session header the server sent, ties successive posts into one server-side session.
 * Both public posts share a single path. disconnect only forgets the session, so the next post
 * starts without one.
 */
package jp.co.weltalin.android.yjvoice2.internal.httpclient

import java.net.HttpURLConnection
import java.net.URL
import jp.co.weltalin.android.yjvoice2.internal.apicaller.HttpException

/**
 * POSTs a body and answers the response text. A non-2xx answer throws [HttpException] with the
 * status and body. The server's session header is sent back on later posts until [disconnect].
 */
class HttpClient2(private val connectTimeoutMillis: Int = 10_000, private val readTimeoutMillis: Int = 10_000) {

    /**
     * Captured from any response that carries the header, including error answers, and replayed on
     * each later post.
     */
    private var session: String? = null

    fun postText(contentType: String, url: String, text: String): String =
        post(contentType, url, text.toByteArray(Charsets.UTF_8))

    fun postBytes(contentType: String, url: String, bytes: ByteArray): String = post(contentType, url, bytes)

    @Synchronized
    fun disconnect() {
        session = null
    }

    private fun post(contentType: String, url: String, body: ByteArray): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = connectTimeoutMillis
            connection.readTimeout = readTimeoutMillis
            connection.setRequestProperty("Content-Type", contentType)
            session?.let { connection.setRequestProperty(SESSION_HEADER, it) }
            connection.outputStream.use { it.write(body) }
            val status = connection.responseCode
            connection.getHeaderField(SESSION_HEADER)?.let { session = it }
            // Error bodies come from errorStream, which may be null; an empty body is passed as
            // null.
            if (status !in 200..299) {
                val error = connection.errorStream?.use { String(it.readBytes(), Charsets.UTF_8) }
                throw HttpException(status, error?.ifEmpty { null })
            }
            return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            // Runs on success and on a throw alike.
            connection.disconnect()
        }
    }

    companion object {
        const val SESSION_HEADER = "X-Yjvoice-Session"
    }
}
