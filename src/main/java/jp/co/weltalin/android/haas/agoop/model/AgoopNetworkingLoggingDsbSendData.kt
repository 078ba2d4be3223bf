/*
 * Wraps one AgoopNetworkLoggingData with strings p and d, and is listed inside
 * AgoopNetworkingLoggingDsbData.
 */
package jp.co.weltalin.android.haas.agoop.model

data class AgoopNetworkingLoggingDsbSendData(
    val p: String,
    val d: String,
    val data: AgoopNetworkLoggingData
)
