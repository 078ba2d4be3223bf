package jp.co.weltalin.android.yjtop.lifetool

import android.content.Context
import android.telephony.TelephonyManager

/** The device's SIM as the tool strip asks for its carrier's tools. */
class TelephonyUtil(private val context: Context) {

    fun isSimReady(): Boolean =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simState == TelephonyManager.SIM_STATE_READY
}
