/*
 * Fetches the public-key JSON by building the HTTP client for the fixed base URL on every call. It
 * then delegates to the Retrofit-generated PublicKeyApiProtocol, which this object also implements
 * for callers.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PublicKeyData
import kotlinx.coroutines.Deferred
import retrofit2.Response

internal object PublicKeyApi : PublicKeyApiProtocol {

    private const val URL = "https://pubkey-storage.example/"

    override fun getKeyAsync(userAgent: String): Deferred<Response<PublicKeyData?>> {
        return ApiBuilder
                .build(URL)
                .create(PublicKeyApiProtocol::class.java)
                .getKeyAsync(userAgent)
    }
}
