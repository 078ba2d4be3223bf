package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The search results page's navibar (section `srchnavi`): its search box, search button, mic and
 * camera, shown and tapped, and the search it submits. Section, link and event names are ours.
 */
class NavibarStatus : ScreenModule() {

    fun getClicks() = Clicks()

    fun getLoggers() = Loggers()

    inner class Clicks {
        private fun link(slk: String): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))

        fun searchBoxClick() = link("box")
        fun searchButtonClick() = link("button")
        fun micClick() = link("mic")
        fun cameraClick() = link("camera")
    }

    inner class Loggers {
        private fun link(slk: String): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))

        fun boxTracker() = link("box")
        fun buttonTracker() = link("button")
        fun micTracker() = link("mic")
        fun cameraTracker() = link("camera")
    }

    object Events {
        @JvmStatic
        fun searchSubmitted() = CustomEvent("srchnavi_search")
    }

    private companion object {
        const val SEC = "srchnavi"
    }
}
