package jp.co.weltalin.android.appnativeemg.listener

import jp.co.weltalin.android.appnativeemg.model.Emg
import jp.co.weltalin.android.appnativeemg.model.EmgCloseEvent

/**
 * Taps on the emergency notice views.
 */
interface EmgsViewListener {
    fun onClickEmg(level: Int, emg: Emg)
    fun onClickClose(event: EmgCloseEvent)
}
