package jp.co.weltalin.android.haas.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

/**
 * Location opt-in of the signed-in user (OAuth access token). An expired token is answered with
 * WWW-Authenticate: ... error="invalid_token".
 */
internal object OptInApi {

    private const val URL = "https://location-optin.example/v1/"

    internal interface OptInApiProtocol {
        @GET("optin")
        fun getAsync(@Header("Authorization") authorization: String): Deferred<Response<OptinResponse>>
    }

    fun getAsync(accessToken: String): Deferred<Response<OptinResponse>> {
        return ApiBuilder
            .build(URL)
            .create(OptInApiProtocol::class.java)
            .getAsync("Bearer $accessToken")
    }
}
