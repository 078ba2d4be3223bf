package jp.co.weltalin.android.haas.agoop.domain

import android.content.Context
import jp.co.agoop.networkreachability.NetworkConnectivity
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkLoggingGround
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkLoggingType
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 * Sets up the network-quality logging: which measurements are taken and which receiver gets
 * them. The ground decides only when logging starts (HaasNetworkLogging), not what is measured.
 */
internal class InitializeAgoop(private val context: Context) {

    fun initialize(
        receiverClassName: String,
        type: AgoopNetworkLoggingType,
        ground: AgoopNetworkLoggingGround,
        isDebugMode: Boolean
    ) {
        SdkLog.debug(TAG, "initialize. type=$type, ground=$ground, debug=$isDebugMode")
        NetworkConnectivity.initialize(
            context,
            receiverClassName,
            logNetwork = type == AgoopNetworkLoggingType.NETWORK || type == AgoopNetworkLoggingType.BOTH,
            logThroughput = type == AgoopNetworkLoggingType.THROUGHPUT || type == AgoopNetworkLoggingType.BOTH
        )
    }

    companion object {
        private const val TAG = "InitializeAgoop"
    }
}
