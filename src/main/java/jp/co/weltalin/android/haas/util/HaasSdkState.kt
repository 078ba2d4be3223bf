/*
 * Serves as one state object for the store-visit, location and Agoop modules, because it
 * implements all three of their state interfaces. It relays status changes to a single listener
 * that extends all three listener types. The service tag is the SDK-wide ServiceType enum. Every
 * change is reported with this object's id and the current time, and with a null listener nothing
 * is reported.
 */
package jp.co.weltalin.android.haas.util

import java.util.Date
import java.util.Random

import jp.co.weltalin.android.haas.agoop.util.HaasSdkAgoopState
import jp.co.weltalin.android.haas.agoop.util.HaasSdkAgoopState.HaasSdkAgoopStateListener
import jp.co.weltalin.android.haas.core.util.BaseServiceType
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState.HaasSdkHaasStateListener
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState.HaasSdkSvStateListener

internal class HaasSdkState(
    override val service: ServiceType,
    override val listener: HaasSdkStateListener?
) : HaasSdkSvState, HaasSdkHaasState, HaasSdkAgoopState {

    /**
     * This uses the same scheme as the check-in state: 1000..9998, not guaranteed unique across
     * instances.
     */
    override val stateId = Random().nextInt(8999) + 1000
    override var svSendSuccessAny = false

    fun changeStatus(type: ForceStopStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: CheckLocationOptInStatusType) {
        listener?.onChanged(stateId, service, type, Date())
    }

    interface HaasSdkStateListener : HaasSdkSvStateListener, HaasSdkHaasStateListener, HaasSdkAgoopStateListener {
        fun onChanged(stateId: Int, service: BaseServiceType, status: ForceStopStatusType, date: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, status: CheckLocationOptInStatusType, date: Date)
    }
}
