/*
 * Fetches the user's myspots from the front API. A response without a body counts as an empty
 * success, while any thrown failure becomes null.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.network.MyspotResponse
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.network.StoreVisitFrontApi
import kotlin.coroutines.cancellation.CancellationException

internal class NetworkMyspotDataSource {
    /** Null when the request failed, so that no empty list is kept as the user's spots. */
    suspend fun getMyspot(token: String): List<MyspotResponse>? {
        return try {
            StoreVisitFrontApi.myspot(token).await().body() ?: emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            SdkLog.warn(TAG, "request failed.", e)
            null
        }
    }

    companion object {
        private val TAG = NetworkMyspotDataSource::class.java.simpleName
    }
}
