package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/**
 * The links of the browser's window list (section `wlist`, its shortcuts `wlshort` by position and
 * kind), shown and tapped. Section and link names are ours.
 */
class TrackingEvents {

    fun impressions() = Impressions()

    fun clicks() = Clicks()

    class Impressions {
        fun windowListImpression() = LinkLog.create(SEC, "list")
        fun tabsImpression() = LinkLog.create(SEC, "new")
        fun favoritesImpression() = LinkLog.create(SEC, "fav")
        fun countImpression() = LinkLog.create(SEC, "closeall")
        fun shortcutImpression(position: String, defaultType: String?) = shortcut(position, defaultType)
    }

    class Clicks {
        fun newWindow() = LinkLog.create(SEC, "new")
        fun newBlank() = LinkLog.create(SEC, "newsrch")
        fun favorites() = LinkLog.create(SEC, "fav")
        fun closeAll() = LinkLog.create(SEC, "closeall")
        fun shortcut(position: String, defaultType: String?) = TrackingEvents.shortcut(position, defaultType)
    }

    private companion object {
        const val SEC = "wlist"

        fun shortcut(position: String, defaultType: String?) =
            LinkLog.create("wlshort", defaultType ?: "bookmark", position)
    }
}
