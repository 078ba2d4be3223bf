/*
 * Builds the find-in-page logs under the link section "find": a view of the bar, one click for
 * each of its three buttons, and a custom event for a finished search. Views and Clicks are inner
 * classes, so each log reads the module's space id and page parameters when it is built.
 * SearchResult stands alone and carries no screen state.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of the browser's find-in-page bar: its view, the taps on previous / next / close, and
 * the event of a finished search.
 */
class ServiceLogEvent : ScreenModule() {

    inner class Views {
        fun page(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("find", "page"))
    }

    inner class Clicks {
        fun previous(): ClickLog = click("prev")
        fun next(): ClickLog = click("next")
        fun close(): ClickLog = click("close")

        /**
         * All three buttons share this helper, so their logs differ only in the slk.
         */
        private fun click(slk: String) = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("find", slk))
    }

    private val views = Views()
    private val clicks = Clicks()

    fun views() = views

    fun clicks() = clicks

    object SearchResult {
        @JvmStatic
        fun create(): CustomEvent = CustomEvent("find_in_page", mapOf("act" to "search"))
    }
}
