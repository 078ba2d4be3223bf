package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of the browser page's navibar (section `navibar`, with the page's host as a page
 * parameter): its view, the tap on its box, and the event of stopping a page from it. Section, link
 * and event names are ours.
 */
class NavibarLogModule : ScreenModule() {

    private var host = ""

    fun setHost(host: String?) {
        this.host = host.orEmpty()
    }

    private fun params() = getPageParams() + ("host" to host)

    fun getViews() = Views()

    fun getLinks() = Links()

    inner class Views {
        fun navibar(): ViewLog = ViewLog.create(getSpaceId(), params(), LinkLog.create(SEC, "box"))
    }

    inner class Links {
        fun searchBox(): ClickLog = ClickLog.create(getSpaceId(), params(), LinkLog.create(SEC, "box"))
    }

    object Events {
        @JvmStatic
        fun create(url: String?, host: String?) = CustomEvent("navibar_stop", mapOf("url" to url.orEmpty(), "host" to host.orEmpty()))
    }

    private companion object {
        const val SEC = "navibar"
    }
}
