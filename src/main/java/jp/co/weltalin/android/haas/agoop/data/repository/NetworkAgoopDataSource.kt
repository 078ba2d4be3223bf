/*
 * Passes the map to hSmartSensor.i under a fixed realtime event name and records the outcome in
 * the shared state. On true, the finished status is chosen by sigtype; on false, FailedUltLog is
 * set. The method returns the same Boolean.
 */
package jp.co.weltalin.android.haas.agoop.data.repository

import jp.co.weltalin.android.haas.agoop.util.AgoopSendStatusType
import jp.co.weltalin.android.haas.agoop.util.HaasSdkAgoopState
import jp.co.weltalin.android.hssens.b_2

/** 地点エフェクティブ量子化測位ネットワーク層クラス */
internal class NetworkAgoopDataSource(
    private val state: HaasSdkAgoopState,
    private val hSmartSensor: b_2 = b_2.b()
) {
    /** エフェクティブ量子化測位リアルタイム情報送信 */
    internal fun sendData(hashMap: HashMap<String, String>): Boolean {
        return if (hSmartSensor.i(EVENTNAME_REALTIME, hashMap)) {
            // For example, sigtype "speed" maps to FinishedThroughput, and a missing or
            // unrecognised sigtype gives FinishedUnknown.
            val type = when (hashMap["sigtype"]) {
                "speed" -> AgoopSendStatusType.FinishedThroughput
                "intensity" -> AgoopSendStatusType.FinishedNetwork
                else -> AgoopSendStatusType.FinishedUnknown
            }
            state.changeStatus(type)
            return true
        } else {
            state.changeStatus(AgoopSendStatusType.FailedUltLog)
            false
        }
    }

    companion object {
        private val TAG = "NetworkAgoopDataSource"
        private const val EVENTNAME_REALTIME = "sensorlocation_realtime_enc"
    }
}
