/*
 * Declares the Retrofit contract for the upload: a JSON body is POSTed and the reply is parsed as
 * a string map.
 */
package jp.co.weltalin.android.haas.agoop.data.network

import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkingLoggingDsbData
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface DsbSendApiProtocol {

    /**
     * The path starts with a slash, so Retrofit resolves it from the host root of the base URL.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/stream")
    fun send(@Body json: AgoopNetworkingLoggingDsbData): Deferred<Response<Map<String, String>>>
}
