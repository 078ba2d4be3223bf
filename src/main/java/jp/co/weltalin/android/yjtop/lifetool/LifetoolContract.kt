/*
 * Declares the calls the tool strip's fragment makes into its presenter. These are lifecycle
 * steps, view-visibility logging, balloon handling, taps on tools, the weather and notices, and
 * requests to show the notices.
 */
package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool

/** The tool strip's presenter as its fragment drives it ([LifetoolPresenter]). */
interface LifetoolContract {
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun updateViewVisibility()
    fun clearViewVisibilityEvents()
    fun updateLifetoolCustomizeBalloon(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon?)
    fun onBalloonClick()
    fun onBalloonDismissed()
    fun onBalloonHidden()
    fun onBalloonCloseClick()
    fun onToolEditClick()
    fun onWeatherClick()
    fun onWeatherLabelClick()
    fun onRadarClick()
    fun onToolListClick()
    fun onToolClick(tool: BasicTool)
    /**
     * A suspend function, so it has to be called from a coroutine, unlike every other call in this
     * contract.
     */
    suspend fun updateToolStatistics(tool: BasicTool)
    fun onHomeNoticeItemClick(homeNoticeItem: HomeNotice.Item)
    fun showHomeNoticeView(isOnlyHighPriority: Boolean)
}
