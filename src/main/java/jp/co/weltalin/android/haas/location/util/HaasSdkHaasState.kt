/*
 * Forwards status changes and location-send events to an optional listener, stamping each with the
 * time of the call. Implementers supply `listener`; `stateId` and `service` are not declared here,
 * so they come from `BaseHaasSdkState`. Each `changeStatus` overload calls the `onChanged`
 * overload that takes the same status type. The compiler picks it from the argument's static type.
 * When `listener` is null, every call does nothing and the event is not kept.
 */
package jp.co.weltalin.android.haas.location.util

import java.util.Date

import jp.co.weltalin.android.haas.core.util.BaseHaasSdkState
import jp.co.weltalin.android.haas.core.util.BaseServiceType

internal interface HaasSdkHaasState : BaseHaasSdkState {
    /**
     * Holds one `onChanged` per status enum, so an implementer must handle all eight types, plus
     * `onSentLocation` for send events.
     */
    interface HaasSdkHaasStateListener {
        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            status: HaasLastLocationStatusType,
            date: Date
        )
        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            status: HaasSaveStatusType,
            date: Date
        )
        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            status: HaasSecureSendStatusType,
            date: Date
        )
        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            status: HaasSendStatusType,
            date: Date
        )

        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            status: HaasSensorEventSaveStatusType,
            date: Date
        )

        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            status: HaasSensorEventStatusType,
            date: Date
        )

        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            status: HaasSurroundingStatusType,
            date: Date
        )

        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            status: HaasUserBasicInfoStatusType,
            date: Date
        )

        /**
         * `savedTime` is whatever the caller passed to `sendLocation`, while `date` is the moment
         * `sendLocation` ran.
         */
        fun onSentLocation(
            stateId: Int,
            service: BaseServiceType,
            savedTime: Date,
            date: Date
        )
    }
    /**
     * Read again on every call, so swapping or clearing it affects only the events that follow.
     */
    val listener: HaasSdkHaasStateListener?
    fun changeStatus(type: HaasLastLocationStatusType) {
        // The `Date()` is created here, at notify time, not when the status actually changed.
        listener?.onChanged(stateId, service, type, Date())
    }
    fun changeStatus(type: HaasSaveStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }
    fun changeStatus(type: HaasSecureSendStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: HaasSendStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: HaasSensorEventSaveStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: HaasSensorEventStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: HaasSurroundingStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: HaasUserBasicInfoStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    /**
     * `savedTime` is passed through unchanged; the second date is taken now, so a listener can
     * compare the two times.
     */
    fun sendLocation(savedTime: Date) {
        listener?.onSentLocation(stateId, service, savedTime, Date())
    }
}
