/*
 * Forwards operational log entries to an optional listener, and log calls do nothing when no
 * listener is given. To receive entries, a caller implements the nested interface and passes it in
 * when creating the state object.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.util

import jp.co.weltalin.android.haas.storevisit.polygon.model.PolygonLog

/**
 * SDKの状態をHaasJobScheduler.polygonLogListenerに通知する
 */
internal class HaasSdkSvPolygonState(
    private val listener: HaasSdkSvPolygonListener?,
) {
    /**
     * 動作ログ
     * @param log ログ情報
     */
    fun log(log: PolygonLog) {
        listener?.onLog(log)
    }

    /**
     * SDK状態通知リスナー
     */
    interface HaasSdkSvPolygonListener {
        /**
         * 動作ログ
         * @param log ログ情報
         */
        fun onLog(log: PolygonLog)
    }
}
