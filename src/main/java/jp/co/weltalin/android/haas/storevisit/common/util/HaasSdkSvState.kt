/*
 * Default status reporting for the service: each changeStatus overload stamps the current Date and
 * forwards the inherited stateId and service to an optional listener. Sending status also latches
 * whether any point was sent, so a finished send with no successful event first reports
 * DataNoGroup.
 */
package jp.co.weltalin.android.haas.storevisit.common.util

import java.util.Date

import jp.co.weltalin.android.haas.core.util.BaseHaasSdkState
import jp.co.weltalin.android.haas.core.util.BaseServiceType

internal interface HaasSdkSvState : BaseHaasSdkState {
    /**
     * When null, every notification below is silently dropped, but changeStatus still updates
     * svSendSuccessAny.
     */
    val listener: HaasSdkSvStateListener?

    var svSendSuccessAny: Boolean

    fun changeStatus(type: SaveLocationStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: ClearLocationStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvStartStoreGeofenceStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvStopStoreGeofenceStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvSurroundingStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvAreaStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvPolygonStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvSaveLocationStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvSavePointStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvSendPointStatusType) {
        // The flag is set before the finish check, so an EventSent call itself never triggers
        // DataNoGroup.
        if (type == SvSendPointStatusType.EventSent) {
            svSendSuccessAny = true
        }
        // Example: EventFinished with no prior EventSent notifies DataNoGroup, then EventFinished;
        // after EventSent, only EventFinished is notified.
        if (type == SvSendPointStatusType.EventFinished && !svSendSuccessAny) {
            listener?.onChanged(stateId, service, SvSendPointStatusType.DataNoGroup, Date())
        }
        listener?.onChanged(stateId, service, type, Date())
    }

    /**
     * Passes the point's saved time alongside the moment of reporting.
     */
    fun sendPoint(savedTime: Date) {
        listener?.onSentPoint(stateId, service, savedTime, Date())
    }

    /**
     * One onChanged overload per status type, chosen at compile time by the argument's static
     * type.
     */
    interface HaasSdkSvStateListener {
        fun onChanged(stateId: Int, service: BaseServiceType, status: SaveLocationStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: ClearLocationStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: SvStartStoreGeofenceStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: SvStopStoreGeofenceStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: SvSurroundingStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: SvAreaStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: SvPolygonStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: SvSaveLocationStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: SvSavePointStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: SvSendPointStatusType, date: Date)
        fun onSentPoint(stateId: Int, service: BaseServiceType, savedTime: Date, date: Date)
    }
}
