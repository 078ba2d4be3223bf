package jp.co.weltalin.android.yjtop.servicelogger.screen.search

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The search box of the search screen (section `srch`): its buttons by link name (the vertical's tab,
 * voice, camera), shown and tapped, and the screen's events. Section and event names are ours.
 */
class SearchScreenLogger : ScreenModule() {

    fun viewLinks() = ViewLinks()

    fun clickLinks() = ClickLinks()

    inner class ViewLinks {
        fun link(slk: String): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))
    }

    inner class ClickLinks {
        fun link(slk: String): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))
    }

    object Events {
        @JvmStatic
        fun searchBoxClick() = CustomEvent("srch_box_click")

        @JvmStatic
        fun voiceStart() = CustomEvent("srch_voice_start")

        @JvmStatic
        fun historyCleared() = CustomEvent("srch_history_clear")

        @JvmStatic
        fun autofill() = CustomEvent("srch_autofill")

        /** One visit of the screen, from [SearchLogger][jp.co.weltalin.android.yjtop.search.SearchLogger]. */
        @JvmStatic
        fun summary(params: Map<String, String>) = CustomEvent("srch_session", params)
    }

    private companion object {
        const val SEC = "srch"
    }
}
