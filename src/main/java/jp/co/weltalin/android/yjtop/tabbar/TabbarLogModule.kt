/*
 * Builds the click and view logs of the bottom tab bar from the hosting screen's space id and page
 * parameters, read each time a log is made. Both groups build the same links, so a tab's view log
 * and click log match.
 */
package jp.co.weltalin.android.yjtop.tabbar

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The bottom tab bar's logs (section `tabbar`), under the screen of the activity that hosts it:
 * each tab with whether it is the current one (`cur`), and the badges.
 */
class TabbarLogModule : ScreenModule() {

    val clickLinks = ClickLinks()

    val viewLinks = ViewLinks()

    /**
     * Each tab link has position "0" and a cur parameter of "1" for the current tab, "0"
     * otherwise: for example, home while on home gives slk home, cur 1.
     */
    private fun tab(slk: String, isCurrent: Boolean) =
        LinkLog.create(SEC, slk, "0", mapOf("cur" to if (isCurrent) "1" else "0"))

    inner class ClickLinks {
        fun home(isCurrent: Boolean) = click(tab("home", isCurrent))
        fun trend(isCurrent: Boolean) = click(tab("trend", isCurrent))
        fun follow(isCurrent: Boolean) = click(tab("follow", isCurrent))
        fun assist(isCurrent: Boolean) = click(tab("assist", isCurrent))
        // Badge links carry no cur parameter.
        fun trendBadge() = click(LinkLog.create(SEC, "trendbdg"))
        fun assistBadge() = click(LinkLog.create(SEC, "assistbdg"))
        // An inner class, so it can read the module's space id and page params.
        private fun click(link: LinkLog) = ClickLog.create(getSpaceId(), getPageParams(), link)
    }

    inner class ViewLinks {
        fun home(isCurrent: Boolean) = view(tab("home", isCurrent))
        fun trend(isCurrent: Boolean) = view(tab("trend", isCurrent))
        fun follow(isCurrent: Boolean) = view(tab("follow", isCurrent))
        fun assist(isCurrent: Boolean) = view(tab("assist", isCurrent))
        fun trendBadge() = view(LinkLog.create(SEC, "trendbdg"))
        fun assistBadge() = view(LinkLog.create(SEC, "assistbdg"))
        private fun view(link: LinkLog) = ViewLog.create(getSpaceId(), getPageParams(), link)
    }

    private companion object {
        const val SEC = "tabbar"
    }
}
