/*
 * Carries a store-visit service tag and an optional listener. It forwards force-stop and location
 * opt-in status changes, and sent-point events, to that listener, each stamped with this object's
 * id and the current time. With a null listener every call does nothing.
 */
package jp.co.weltalin.android.haas.util

import java.util.Date
import java.util.Random

import jp.co.weltalin.android.haas.core.util.BaseServiceType
import jp.co.weltalin.android.haas.storevisit.common.util.SvServiceType
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState.HaasSdkSvStateListener

internal class HaasSdkCheckinState(
    override val service: SvServiceType,
    override val listener: HaasSdkStateListener?
) : HaasSdkSvState {

    /**
     * nextInt(8999) yields 0..8998, so the id falls in 1000..9998. It goes with every callback,
     * but two instances can draw the same id.
     */
    override val stateId = Random().nextInt(8999) + 1000
    override var svSendSuccessAny = false

    fun changeStatus(type: ForceStopStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: CheckLocationOptInStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    /**
     * savedTime is passed through unchanged, and the current time is added as the moment of
     * sending.
     */
    override fun sendPoint(savedTime: Date) {
        listener?.onSentPoint(stateId, service, savedTime, Date())
    }

    interface HaasSdkStateListener : HaasSdkSvStateListener {
        fun onChanged(stateId: Int, service: BaseServiceType, status: ForceStopStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: CheckLocationOptInStatusType, date: Date)
    }
}
