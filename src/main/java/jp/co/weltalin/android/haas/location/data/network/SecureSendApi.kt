/*
 * Builds a client for the base address below and posts one SecureSendData body to api/v1/location
 * with a bearer token and two cookie headers, handing back the pending response.
 */
package jp.co.weltalin.android.haas.location.data.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.location.model.SecureSendData
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The secure route of HAAS locations (host from the haas.baseUrl setting). */
internal object SecureSendApi {

    private const val URL = "https://secure.haas.example/"

    internal interface SecureSendProtocol {
        /**
         * A null aCookie leaves the X-A-Cookie header out of the request, since Retrofit skips
         * null header values.
         */
        @POST("api/v1/location")
        fun send(
            @Body body: SecureSendData,
            @Header("Authorization") authorization: String,
            @Header("X-EI-Cookie") eiCookie: String,
            @Header("X-A-Cookie") aCookie: String?
        ): Deferred<Response<ResponseBody>>
    }

    /**
     * Callers pass the bare token; the Bearer prefix is added here.
     */
    fun send(body: SecureSendData, accessToken: String, eiCookie: String, aCookie: String?): Deferred<Response<ResponseBody>> =
        ApiBuilder.build(URL).create(SecureSendProtocol::class.java)
            .send(body, "Bearer $accessToken", eiCookie, aCookie)
}
