/*
 * Uploads a payload and reduces the outcome to a Boolean. The result is true only for an HTTP
 * status from 200 to 299, and false for any other status or for any failure while building or
 * awaiting the call.
 */
package jp.co.weltalin.android.haas.agoop.data.repository

import jp.co.weltalin.android.haas.agoop.data.network.DsbSendApi
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkingLoggingDsbData
import jp.co.weltalin.android.haas.core.util.SdkLog
import kotlin.coroutines.cancellation.CancellationException

internal class NetworkDsbAgoopDataSource {

    /**
     * agoopデータの送信を行う
     */
    internal suspend fun sendData(dsbData: AgoopNetworkingLoggingDsbData): Boolean {
        // Cancellation of the await is rethrown; every other failure becomes a
        // logged false instead of an exception.
        val response = try {
            val send = DsbSendApi.send(dsbData)
            send.await()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            SdkLog.warn(TAG, "request failed.", e)
            return false
        }
        // A non-success status returns false without logging; only thrown failures are logged.
        return response.isSuccessful
    }

    companion object {
        private const val TAG = "NetworkDsbAgoopDataSource"
    }
}
