package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of the Q&A pages' navibar (section `chienavi`): its search box (with or without a
 * query shown), query, mic and camera, shown and tapped, and the events of opening search and
 * starting voice input. Section, link and event names are ours.
 */
class SearchLogEvents : ScreenModule() {

    fun clicks() = Clicks()

    fun views() = Views()

    inner class Clicks {
        private fun link(slk: String): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))

        fun searchWindow(withQuery: Boolean) = link(if (withQuery) "boxq" else "box")
        fun query() = link("query")
        fun voice() = link("mic")
        fun camera() = link("camera")
    }

    inner class Views {
        private fun link(slk: String): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))

        fun searchWindow() = link("box")
        fun query() = link("query")
        fun voice() = link("mic")
        fun camera() = link("camera")
    }

    object Type {
        @JvmStatic
        fun openSearch() = CustomEvent("chienavi_search")

        @JvmStatic
        fun startVoice() = CustomEvent("chienavi_voice")
    }

    private companion object {
        const val SEC = "chienavi"
    }
}
