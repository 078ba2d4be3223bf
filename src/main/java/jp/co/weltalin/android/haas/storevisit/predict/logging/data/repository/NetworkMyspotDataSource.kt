package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.network.MyspotResponse
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.network.StoreVisitFrontApi

internal class NetworkMyspotDataSource {
    suspend fun getMyspot(token: String): List<MyspotResponse> {
        return try {
            // A null list from the response becomes empty.
            StoreVisitFrontApi.myspot(token).await().body() ?: emptyList()
        } catch (e: Throwable) {
            SdkLog.warn(TAG, "request failed.", e)
            emptyList()
        }
    }

    companion object {
        private val TAG = NetworkMyspotDataSource::class.java.simpleName
    }
}
