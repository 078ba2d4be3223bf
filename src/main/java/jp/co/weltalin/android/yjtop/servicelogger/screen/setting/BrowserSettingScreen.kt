/*
 * Each row method passes its link name to a private helper, which wraps it in a log carrying the
 * module's space id and page params as read at call time. views() and clicks() each hand out one
 * holder, built once.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.setting

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The logs of the browser settings' rows (section "browser"): each row's view and tap. */
class BrowserSettingScreen : ScreenModule() {

    private fun link(slk: String) = LinkLog.create("browser", slk)

    inner class Views {
        private fun view(slk: String) = ViewLog.create(getSpaceId(), getPageParams(), link(slk))

        fun bookmarkDelete() = view("bmdel")
        fun historyDelete() = view("histdel")
        fun bookmarkSync() = view("bmsync")
        fun browserDataDelete() = view("datadel")
    }

    /**
     * The link names match Views one for one, so a row's view and its tap carry the same link;
     * rename both together.
     */
    inner class Clicks {
        private fun click(slk: String) = ClickLog.create(getSpaceId(), getPageParams(), link(slk))

        fun bookmarkDelete() = click("bmdel")
        fun historyDelete() = click("histdel")
        fun bookmarkSync() = click("bmsync")
        fun browserDataDelete() = click("datadel")
    }

    private val views = Views()
    private val clicks = Clicks()

    fun views() = views

    fun clicks() = clicks
}
