/*
 * Fetches a public key by obtaining a PublicKeyApiProtocol implementation from ApiBuilder for a
 * fixed base URL on every call. It then forwards the call to that implementation and keeps no
 * instance between calls.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.storevisit.polygon.model.PublicKeyData
import kotlinx.coroutines.Deferred
import retrofit2.r_2

internal object PublicKeyApi : PublicKeyApiProtocol {
    private const val URL = "https://keys.service.example/"

    /**
     * The user agent is passed through unchanged, and the Deferred is returned without being
     * awaited.
     */
    override fun getKeyAsync(
        userAgent: String
    ): Deferred<r_2<PublicKeyData>> {
        val api = ApiBuilder.build(URL)
            .b(PublicKeyApiProtocol::class.java)
        return api.getKeyAsync(userAgent)
    }
}
