/*
 * Declares the Retrofit calls to the check-in server, each under the app id path segment. A POST
 * creates a check-in; PUT and DELETE address it by its UUID.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.network

import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** The check-in experiment server: register a check-in, then update or withdraw it by its UUID. */
internal interface CheckInApiProtocol {

    @HTTP(method = "DELETE", path = "{appId}/checkin/{uuid}", hasBody = true)
    fun deleteAsync(
        @Path("uuid") uuid: String,
        @Path("appId") appId: String,
        @Body params: CheckInApiDeleteParameter
    ): Deferred<Response<Unit>>

    /**
     * Returns the body type rather than Response, so a non-2xx reply makes await throw.
     */
    @POST("{appId}/checkin")
    fun postAsync(@Path("appId") appId: String, @Body params: CheckInApiPostParameter): Deferred<Unit>

    @PUT("{appId}/checkin/{uuid}")
    fun putAsync(
        @Path("uuid") uuid: String,
        @Path("appId") appId: String,
        @Body params: CheckInApiPutParameter
    ): Deferred<Response<Unit>>
}
