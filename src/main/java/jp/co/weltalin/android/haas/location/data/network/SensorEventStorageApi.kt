/*
 * Posts one SensorDataStorageSendData body to api/v1/sensor through a client built for the base
 * address below, with no authorization header, and hands back the pending response.
 */
package jp.co.weltalin.android.haas.location.data.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.location.model.SensorDataStorageSendData
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Posts saved sensor events to the data storage server (host from ApiBuilder, `haas.baseUrl`).
 */
internal object SensorEventStorageApi {

    /**
     * Retrofit resolves the relative path api/v1/sensor against this base address, which therefore
     * has to end with a slash.
     */
    private const val URL = "https://sensor.haas.example/"

    internal interface SensorEventStorageProtocol {
        @POST("api/v1/sensor")
        fun send(@Body body: SensorDataStorageSendData): Deferred<Response<ResponseBody>>
    }

    fun send(body: SensorDataStorageSendData): Deferred<Response<ResponseBody>> {
        return ApiBuilder
            .build(URL)
            .create(SensorEventStorageProtocol::class.java)
            .send(body)
    }
}
