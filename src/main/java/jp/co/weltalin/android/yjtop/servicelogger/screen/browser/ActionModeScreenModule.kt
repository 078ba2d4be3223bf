package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of a page's text selection menu (section `slctmenu`): its web search shown and tapped, and the
 * event of a copied text handed to the search sheet. Section, link and event names are ours.
 */
class ActionModeScreenModule : ScreenModule() {

    fun showTap(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, SLK))

    fun searchTap(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, SLK))

    companion object {
        private const val SEC = "slctmenu"
        private const val SLK = "search"

        fun selectionClose() = CustomEvent("selection_close")
    }
}
