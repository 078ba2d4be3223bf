/*
 * Implements PoiShapeApiProtocol by calling ApiBuilder.build with the fixed base URL on each
 * request, creating a proxy of the same interface and delegating to it, so callers get a Deferred
 * response with an undecoded body.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response

object PoiShapeApi : PoiShapeApiProtocol {
    private const val URL = "https://poi-shape-data.example/"
    override fun getPoiShapeAsync(
        lat: String,
        lng: String,
        ifModifiedSince: String?,
        userAgent: String
    ): Deferred<Response<ResponseBody>> {
        val api = ApiBuilder.build(URL).create(PoiShapeApiProtocol::class.java)
        return api.getPoiShapeAsync(lat, lng, ifModifiedSince, userAgent)
    }
}
