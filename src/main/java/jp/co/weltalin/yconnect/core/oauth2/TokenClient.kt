package jp.co.weltalin.yconnect.core.oauth2

import java.io.IOException
import jp.co.weltalin.yconnect.core.http.HttpCacheUtil
import jp.co.weltalin.yconnect.core.http.HttpHeaders
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.core.util.TimeUtil
import org.json.JSONObject

/**
 * Posts one grant to the token endpoint and reads the answer: tokens on 200, otherwise the
 * server's error, error_description and error_code as a [RefreshTokenException].
 */
open class TokenClient(private val endpoint: String, private val params: HttpParameters, private val sdkVersion: String) {
    /** Tokens of the last successful fetch; the expiration is the access token's. */
    lateinit var tokenData: TokenData
        private set

    /** The server's clock (Date header) of the last answer, in seconds; the device's if absent. */
    var serverTime: Long = 0
        private set

    private val HTTP_DATE = java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US)

    @Throws(RefreshTokenException::class)
    fun fetch() {
        val http = HttpCacheUtil()
        try {
            http.postForm(endpoint, params, HttpHeaders().apply { put("User-Agent", "YJLoginSDK/$sdkVersion") })
        } catch (e: IOException) {
            throw RefreshTokenException("network_error", e.message ?: "network error")
        }
        serverTime = http.responseHeaders["Date"]?.let { runCatching { HTTP_DATE.parse(it)?.time?.div(1000) }.getOrNull() }
            ?: TimeUtil.getCurrentTime()
        val json = runCatching { JSONObject(http.responseBody) }.getOrElse { JSONObject() }
        if (http.responseCode != 200) {
            throw RefreshTokenException(
                json.optString("error", "server_error"),
                json.optString("error_description", "HTTP ${http.responseCode}"),
                json.optString("error_code", "")
            )
        }
        val accessToken = json.optString("access_token")
        if (accessToken.isEmpty()) {
            throw RefreshTokenException("invalid_response", "no access_token in the response")
        }
        tokenData = TokenData(
            accessToken,
            serverTime + json.optLong("expires_in", 3600),
            json.optString("refresh_token").ifEmpty { null },
            json.optString("id_token").ifEmpty { null }
        )
    }
}

/** Exchanges a refresh token for a new access token and ID token. */
class TokenRefreshClient(
    @Suppress("UNUSED_PARAMETER") context: android.content.Context,
    endpoint: String,
    refreshToken: String?,
    clientId: String?,
    sdkVersion: String
) : TokenClient(endpoint, HttpParameters().apply {
    put("grant_type", "refresh_token")
    put("refresh_token", refreshToken.orEmpty())
    put("client_id", clientId.orEmpty())
}, sdkVersion)
