/*
 * Forwards log entries from the prediction processing to an optional listener, which receives each
 * PolygonLog through its single onLog method.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.util

import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PolygonLog

/**
 * Polygonの状態管理クラス
 *
 * @param listener ログ通知リスナー
 */
internal class HaasSdkSvPolygonState(private val listener: HaasSdkSvPolygonListener?) {

    /**
     * 予測処理からのログ通知を処理する
     *
     * @param log ログ
     */
    fun log(log: PolygonLog) {
        // With a null listener the log is silently dropped.
        listener?.onLog(log)
    }

    /**
     * ログ通知リスナー
     */
    interface HaasSdkSvPolygonListener {
        // 予測処理からのログを処理する
        fun onLog(log: PolygonLog)
    }
}
