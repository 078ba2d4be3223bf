/*
 * Retrofit GET to "hs" sending the caller's User-Agent and returning a Deferred KeyApiResponse.
 */
package jp.co.weltalin.android.haas.location.data.network

import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Header

internal interface KeyApiProtocol {

    @GET("hs")
    fun getAsync(@Header("User-Agent") userAgent: String): Deferred<KeyApiResponse>
}
