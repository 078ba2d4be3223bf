/*
 * Each request method runs one blocking OkHttp call and stores the answer in the instance's
 * fields. The caller then reads responseCode, responseHeaders and responseBody. Every URL passes
 * through YConnectServer.resolve before the request is built, so a configured base replaces the
 * scheme and host. get sends parameters in the query; postSession and postForm send a form body,
 * and sendRequest sends JSON. The single client lives in the companion, and clear() swaps it for a
 * new one.
 */
package jp.co.weltalin.yconnect.core.http

import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One exchange with the sign-in server. Redirects are not followed: the caller reads the
 * Location header. After a call, [responseCode], [responseHeaders] and [responseBody] hold the
 * answer. The client (and its connection cache) is shared by all instances.
 */
class HttpCacheUtil {
    /**
     * Holds 0 until the first call; a call that throws leaves the values of the previous call in
     * place.
     */
    var responseCode: Int = 0
        private set
    var responseHeaders: Map<String, String> = emptyMap()
        private set
    var responseBody: String = ""
        private set

    fun requestAuthorization(params: HttpParameters, headers: HttpHeaders) {
        get(AUTHORIZATION_URL, params, headers)
    }

    fun postSession(params: HttpParameters, headers: HttpHeaders) {
        post(SESSION_URL, FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build(), headers)
    }

    /**
     * Keeps the part of AUTHORIZATION_URL before "/yconnect/", that is its scheme and host, and
     * appends path; resolve may then swap that host.
     */
    fun getGrantPage(path: String, headers: HttpHeaders) {
        get(AUTHORIZATION_URL.substringBefore("/yconnect/") + path, HttpParameters(), headers)
    }

    fun sendRequest(url: String, body: String, headers: HttpHeaders) {
        post(url, body.toRequestBody("application/json; charset=utf-8".toMediaType()), headers)
    }

    fun postForm(url: String, params: HttpParameters, headers: HttpHeaders) {
        post(url, FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build(), headers)
    }

    /**
     * toHttpUrl throws IllegalArgumentException when the resolved URL is not a valid http or https
     * URL.
     */
    fun get(url: String, params: HttpParameters, headers: HttpHeaders) {
        val httpUrl = YConnectServer.resolve(url).toHttpUrl().newBuilder()
            .apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        // header() replaces any earlier value of the same name, so each name in headers is sent
        // once.
        execute(Request.Builder().url(httpUrl).apply { headers.forEach { (k, v) -> header(k, v) } }.build())
    }

    private fun post(url: String, body: RequestBody, headers: HttpHeaders) {
        execute(
            Request.Builder().url(YConnectServer.resolve(url)).post(body)
                .apply { headers.forEach { (k, v) -> header(k, v) } }.build()
        )
    }

    private fun execute(request: Request) {
        // use closes the response even if reading the body throws.
        client.newCall(request).execute().use { response ->
            responseCode = response.code
            // A header repeated in the answer is joined into one value; for example, two
            // Set-Cookie lines a=1 and b=2 become "a=1; b=2".
            responseHeaders = response.headers.names().associateWith { response.headers(it).joinToString("; ") }
            // The body is read in full as text; a missing body gives an empty string.
            responseBody = response.body?.string().orEmpty()
        }
    }

    companion object {
        const val AUTHORIZATION_URL = "https://auth.login.weltalin.co.jp/yconnect/v2/authorization"
        const val SESSION_URL = "https://auth.login.weltalin.co.jp/yconnect/v2/session"

        /**
         * A var, so that clear() can replace it; each instance reads the current client at call
         * time.
         */
        private var client = newClient()

        private fun newClient() = OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        /** Drops pooled connections and cached answers, so the next request starts afresh. */
        @JvmStatic
        fun clear() {
            // Closes the old client's idle pooled connections before it is replaced.
            client.connectionPool.evictAll()
            client = newClient()
        }
    }
}
