/*
 * Sends one payload to the stream endpoint by building a Retrofit service for the fixed base
 * address and calling its send, returning the response before it is awaited.
 */
package jp.co.weltalin.android.haas.agoop.data.network

import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkingLoggingDsbData
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response

/**
 * DsbAgoop送信APIクラス
 */
internal object DsbSendApi: DsbSendApiProtocol {

    private const val URL = "https://dsb.example/api/v1/stream"

    override fun send(json: AgoopNetworkingLoggingDsbData): Deferred<Response<Map<String, String>>> {

        // The service is created on each call; nothing is kept between sends.
        return ApiBuilder.build(URL)
            .create(DsbSendApiProtocol::class.java)
            .send(json)
    }

}
