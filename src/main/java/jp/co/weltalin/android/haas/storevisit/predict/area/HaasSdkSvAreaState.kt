package jp.co.weltalin.android.haas.storevisit.predict.area

import jp.co.weltalin.android.haas.storevisit.predict.area.model.AreaLog

/** Hands the area prediction's log entries to the listener (the debug screen), if any. */
internal class HaasSdkSvAreaState(private val listener: HaasSdkSvAreaListener?) {

    fun log(log: AreaLog) {
        listener?.onLog(log)
    }

    interface HaasSdkSvAreaListener {
        fun onLog(log: AreaLog)
    }
}
