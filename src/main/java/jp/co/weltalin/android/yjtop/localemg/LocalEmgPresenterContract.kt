package jp.co.weltalin.android.yjtop.localemg

import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForArea
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet

/** What the local emergency card asks of its presenter ([LocalEmgPresenter]). */
interface LocalEmgPresenterContract {
    fun dispose()
    fun loadLocalEmg(isEnableLocation: Boolean)
    fun refreshTabView()
    fun toggleLocationPanel()
    fun showLocalEmg(emg: LocalEmgSet)
    fun postPushOptin(onSuccessListener: OnSuccessListener?)
    fun selectDisplayTab(current: LocalEmgForArea, region: LocalEmgForArea): String?
    fun onTabChanged(tabId: String)
}

/** Called once the push opt-in of the card's button has been accepted. */
fun interface OnSuccessListener {
    fun onSuccess()
}
