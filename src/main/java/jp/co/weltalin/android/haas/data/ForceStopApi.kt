package jp.co.weltalin.android.haas.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

/**
 * Force-stop settings file: which SDK versions, features and apps are switched off. Answers 304 when
 * unchanged since If-Modified-Since.
 */
internal object ForceStopApi {

    private const val URL = "https://haas-config.example/"

    internal interface ForceStopApiProtocol {
        @GET("forcestop.json")
        fun getAsync(@Header("If-Modified-Since") ifModifiedSince: String?): Deferred<Response<ForceStopApiResponse>>
    }

    fun getAsync(ifModifiedSince: String?): Deferred<Response<ForceStopApiResponse>> {
        return ApiBuilder
            .build(URL)
            .create(ForceStopApiProtocol::class.java)
            .getAsync(ifModifiedSince)
    }
}
