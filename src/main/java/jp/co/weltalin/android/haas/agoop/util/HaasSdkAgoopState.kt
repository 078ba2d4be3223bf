package jp.co.weltalin.android.haas.agoop.util

import java.util.Date
import jp.co.weltalin.android.haas.core.util.BaseHaasSdkState
import jp.co.weltalin.android.haas.core.util.BaseServiceType

interface HaasSdkAgoopState : BaseHaasSdkState {

    /**
     * When null, status changes are silently dropped.
     */
    val listener: HaasSdkAgoopStateListener?

    /**
     * Agoopステータス変更通知
     * @param type ステータスタイプ
     */
    fun changeStatus(type: AgoopSendStatusType) {
        // The date is the moment changeStatus runs; stateId and service come from
        // BaseHaasSdkState.
        listener?.onChanged(stateId, service, type, Date())
    }

    /**
     * HaaSSDKのAgoopステータス変更リスナー
     */
    interface HaasSdkAgoopStateListener {
        /**
         * [changeStatus]で呼び出される
         *
         * @param stateId ステートID
         * @param service サービス種別
         * @param status ステータスタイプ
         * @param date イベント発生日時
         */
        fun onChanged(stateId: Int, service: BaseServiceType, status: AgoopSendStatusType, date: Date)
    }
}
