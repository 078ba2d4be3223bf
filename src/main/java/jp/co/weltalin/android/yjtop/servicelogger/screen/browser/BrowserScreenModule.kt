/*
 * Builds view and click logs of the browser's search category tabs, all under section tab. Each
 * log takes the space id and page parameters of the attached screen at the moment it is built;
 * before attach, both are empty.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The browser page's search category tabs: each tab shown and tapped, by its link name. */
class BrowserScreenModule : ScreenModule() {
    fun getViewLinks() = ViewLinks()

    fun getClickLinks() = ClickLinks()

    /**
     * Inner, so each log reads this module's screen as it is when the log is built.
     */
    inner class ViewLinks {
        fun tab(slk: String): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))
    }

    inner class ClickLinks {
        fun tab(slk: String): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))
    }

    private companion object {
        const val SEC = "tab"
    }
}
