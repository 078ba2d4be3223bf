/*
 * Pairs string tk with a list of AgoopNetworkingLoggingDsbSendData entries and holds no logic.
 */
package jp.co.weltalin.android.haas.agoop.model

data class AgoopNetworkingLoggingDsbData(
    val tk: String,
    val r: List<AgoopNetworkingLoggingDsbSendData>
)
