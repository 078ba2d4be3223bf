/*
 * Holds six string fields of one logging entry, nested inside AgoopNetworkingLoggingDsbSendData.
 */
package jp.co.weltalin.android.haas.agoop.model

data class AgoopNetworkLoggingData(
    val agp_enc: String,
    val agp_data: String,
    val service: String,
    val aid: String,
    val __lsdkv: String,
    val __lkeyv: String
)
