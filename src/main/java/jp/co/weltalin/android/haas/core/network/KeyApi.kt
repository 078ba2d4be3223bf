/*
 * Fetches the certificate and its version for one key name. Each call builds a Retrofit service
 * for the base URL through ApiBuilder and issues GET "hs" with the user agent header and the name
 * query, returning the pending response as a Deferred.
 */
package jp.co.weltalin.android.haas.core.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Public-key server: hands out the current certificate (Base64) and its version for a key name.
 */
internal object KeyApi {

    private const val URL = "https://keys.haas.example/"

    internal interface KeyApiProtocol {
        @GET("hs")
        fun getAsync(@Header("User-Agent") userAgent: String, @Query("name") apiKeyName: String): Deferred<KeyApiResponse>
    }

    /**
     * ApiBuilder.build and create run on every call.
     */
    fun getAsync(userAgent: String, apiKeyName: String): Deferred<KeyApiResponse> {
        return ApiBuilder
            .build(URL)
            .create(KeyApiProtocol::class.java)
            .getAsync(userAgent, apiKeyName)
    }
}
