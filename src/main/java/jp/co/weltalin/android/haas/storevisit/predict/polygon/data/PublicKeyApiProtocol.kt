/*
 * Retrofit contract for the key download. The leading slash resolves pubkey.json from the host
 * root, and callers await the Deferred response.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import retrofit2.http.GET
import retrofit2.http.Header
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PublicKeyData
import kotlinx.coroutines.Deferred
import retrofit2.Response

internal interface PublicKeyApiProtocol {

    @GET("/pubkey.json")
    fun getKeyAsync(@Header("User-Agent") userAgent: String): Deferred<Response<PublicKeyData?>>
}
