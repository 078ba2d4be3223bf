/*
 * Declares one GET whose path carries lat and lng before shape.gz; when ifModifiedSince is null,
 * Retrofit sends no such header, so the server cannot answer 304.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface PoiShapeApiProtocol {
    @GET("/{lat}/{lng}/shape.gz")
    fun getPoiShapeAsync(@Path("lat") lat: String,
                         @Path("lng") lng: String,
                         @Header("If-Modified-Since") ifModifiedSince: String?,
                         @Header("User-Agent") userAgent: String): Deferred<Response<ResponseBody>>
}
