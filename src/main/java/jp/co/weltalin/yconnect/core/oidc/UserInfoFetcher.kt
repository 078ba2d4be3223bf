/*
 * Makes one GET to the given UserInfo URL with the access token as a Bearer header. The status
 * decides the result: a parsed UserInfoObject on 200, otherwise an exception. userInfoObject stays
 * null until fetch gets a 200.
 */
package jp.co.weltalin.yconnect.core.oidc

import java.io.IOException
import jp.co.weltalin.yconnect.core.api.ApiClientException
import jp.co.weltalin.yconnect.core.http.HttpCacheUtil
import jp.co.weltalin.yconnect.core.http.HttpHeaders
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException

/** Reads the UserInfo endpoint with an access token. */
class UserInfoFetcher(private val accessToken: String) {
    var userInfoObject: UserInfoObject? = null
        private set

    /** Throws [RefreshTokenException] for a refused token, [ApiClientException] for other errors. */
    @Throws(RefreshTokenException::class)
    fun fetch(url: String) {
        val http = HttpCacheUtil()
        try {
            http.get(url, HttpParameters(), HttpHeaders().apply { put("Authorization", "Bearer $accessToken") })
        } catch (e: IOException) {
            // A network failure is reported as a RefreshTokenException, the same type used for a
            // refused token.
            throw RefreshTokenException("network_error", e.message ?: "network error")
        }
        // 401 is checked first so that it maps to invalid_token; any other non-200 code, such as
        // 500, becomes an ApiClientException.
        if (http.responseCode == 401) {
            throw RefreshTokenException("invalid_token", "UserInfo refused the access token")
        }
        if (http.responseCode != 200) {
            throw ApiClientException(http.responseCode, "UserInfo answered HTTP ${http.responseCode}")
        }
        userInfoObject = UserInfoObject(http.responseBody)
    }
}
