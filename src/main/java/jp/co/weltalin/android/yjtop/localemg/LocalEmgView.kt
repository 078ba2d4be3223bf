/*
 * Lists the callbacks the presenter uses to drive the card. They cover loading (result, tabs,
 * error, progress), expanding and collapsing, which of current, region or nationwide warnings to
 * show, and the push opt-in outcome and guides.
 */
package jp.co.weltalin.android.yjtop.localemg

import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForArea
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForNationwide
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet

/** The local emergency card as [LocalEmgPresenter] drives it ([LocalEmgFragment]). */
interface LocalEmgView {
    fun onLocalEmgLoaded(set: LocalEmgSet)
    /**
     * Takes null when there is no set to show tabs for.
     */
    fun showLocalEmgTabs(set: LocalEmgSet?)
    fun showError(t: Throwable)
    fun expand()
    fun collapse()
    /**
     * The one query here, so callers can read the state rather than only change it.
     */
    fun isExpanded(): Boolean
    fun onExpanded()
    fun onCollapsed()
    fun showCurrentAndRegion(current: LocalEmgForArea, region: LocalEmgForArea)
    fun showCurrent(current: LocalEmgForArea)
    fun showRegion(region: LocalEmgForArea)
    fun showNationwide(nationwide: LocalEmgForNationwide)
    fun showProgress()
    fun hideProgress()
    fun onPushOptinSuccess()
    fun onPushOptinFailure()
    fun showPushSettingAndOptinGuide()
    fun showPushSettingGuide()
    fun showOptinGuide()
}
