/*
 * Declares the GET endpoint for myspots. The Authorization header receives the full value, so the
 * caller must include the scheme prefix.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.network

import retrofit2.http.GET
import retrofit2.http.Header
import kotlinx.coroutines.Deferred
import retrofit2.Response

internal interface StoreVisitFrontProtocol {
    @GET("/v1/myspot")
    fun myspot(@Header("Authorization") accessToken: String): Deferred<Response<List<MyspotResponse>>>
}
