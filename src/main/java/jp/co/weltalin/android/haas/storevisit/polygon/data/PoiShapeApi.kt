/*
 * Implements PoiShapeApiProtocol against the shape server's base URL.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response

internal object PoiShapeApi : PoiShapeApiProtocol {

    private const val URL = "https://shape-data.example/"

    override fun getPoiShapeAsync(lat: String, lng: String, ifModifiedSince: String?, userAgent: String): Deferred<Response<ResponseBody>> {
        // Each call builds a service through ApiBuilder and passes the arguments on unchanged,
        // returning the Deferred without awaiting it.
        return ApiBuilder.build(URL).create(PoiShapeApiProtocol::class.java).getPoiShapeAsync(lat, lng, ifModifiedSince, userAgent)
    }
}
