package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import android.net.Uri
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of the browser's toolbar (section `toolbar`, on the Q&A pages `chietool`): its view, the
 * taps on its buttons and on the footer's actions, with the page's host as a page parameter.
 * Section and link names are ours.
 */
class BrowserToolbarScreenModule : ScreenModule() {

    private var section = SEC
    private var host = ""

    fun setChiebukuroPage() {
        section = SEC_CHIEBUKURO
        host = ""
    }

    fun setDefaultPage() {
        section = SEC
    }

    fun setParsedUrl(uri: Uri) {
        host = uri.host.orEmpty()
    }

    private fun params() = getPageParams() + ("host" to host)

    fun getClickLinks() = ClickLinks()

    fun getViewLogs() = ViewLogs()

    inner class ClickLinks {
        private fun link(slk: String): ClickLog = ClickLog.create(getSpaceId(), params(), LinkLog.create(section, slk))

        fun reload() = link("reload")
        fun stop() = link("stop")
        fun menu() = link("menu")
        fun favorites() = link("fav")
        fun window() = link("window")
        fun back() = link("back")
        fun forward() = link("forward")
        fun tabs() = link("tabs")
        fun addBookmark() = link("addbkm")
        fun share() = link("share")
        fun addBookmarkRequest() = link("addbkmreq")
        fun copyUrl() = link("copyurl")
    }

    inner class ViewLogs {
        private fun link(slk: String): ViewLog = ViewLog.create(getSpaceId(), params(), LinkLog.create(section, slk))

        fun toolbar() = link("full")
        fun compactToolbar() = link("compact")
        fun back() = link("back")
    }

    private companion object {
        const val SEC = "toolbar"
        const val SEC_CHIEBUKURO = "chietool"
    }
}
