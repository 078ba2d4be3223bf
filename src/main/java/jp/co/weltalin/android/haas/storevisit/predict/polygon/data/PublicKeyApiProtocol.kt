package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import http.HttpGet
import http.HttpHeader
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PublicKeyData
import kotlinx.coroutines.Deferred
import retrofit2.Response

internal interface PublicKeyApiProtocol {

    /**
     * The User-Agent header is supplied by the caller on each request.
     */
    @HttpGet("/pubkey.json")
    fun getKeyAsync(@HttpHeader("User-Agent") userAgent: String): Deferred<Response<PublicKeyData?>>
}
