package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.logging.data.network.MyspotResponse
import jp.co.weltalin.android.haas.storevisit.logging.data.network.StoreVisitFrontApi

class NetworkMyspotDataSource {
    suspend fun getMyspot(token: String): List<MyspotResponse> {
        return try {
            // A null list from the response becomes empty.
            StoreVisitFrontApi.myspot(token).await().a() ?: emptyList()
        } catch (e: Throwable) {
            SdkLog.warn(TAG, "request failed.", e)
            emptyList()
        }
    }

    companion object {
        private val TAG = NetworkMyspotDataSource::class.java.simpleName
    }
}
