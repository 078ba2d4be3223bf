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

    /** The select-and-search popup's taps: close (primary) and search (secondary), in an in-app page or not. */
    fun selectAndSearch() = SelectAndSearchEvents

    /** The select-and-search popup shown: its search link (first) and close button (second). */
    fun searchLayer() = SearchLayer()

    /** A selected text too long to offer. */
    fun selectAndSearchImpression(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SELECT_SEC, "long"))

    object SelectAndSearchEvents {
        fun primaryEvent() = CustomEvent("slctsrch_close")
        fun inAppPrimaryEvent() = CustomEvent("slctsrch_close", mapOf("inapp" to "1"))
        fun secondaryEvent(firstShows: Boolean) = CustomEvent("slctsrch_search", mapOf("first" to firstShows.toString()))
        fun secondaryUrlEvent(firstShows: Boolean) = CustomEvent("slctsrch_url", mapOf("first" to firstShows.toString()))
        fun inAppSecondaryEvent() = CustomEvent("slctsrch_search", mapOf("inapp" to "1"))
    }

    inner class SearchLayer {
        private fun link(slk: String, params: Map<String, String> = emptyMap()): ViewLog =
            ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SELECT_SEC, slk, "0", params))

        fun first(firstShows: Boolean) = link("search", mapOf("first" to firstShows.toString()))
        fun firstUrl(firstShows: Boolean) = link("url", mapOf("first" to firstShows.toString()))
        fun second() = link("close")
        fun inAppFirst() = link("search", mapOf("inapp" to "1"))
        fun inAppSecond() = link("close", mapOf("inapp" to "1"))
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
        const val SELECT_SEC = "slctsrch"
    }
}
