package jp.co.weltalin.android.yjtop.servicelogger.screen.pacific

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of the article and topics detail screen: the sections shown (stream, share, search, tool and
 * related links), the taps on them, and the screen's events (staying time, display time, where it was
 * opened from, an empty search).
 */
class LogModule : ScreenModule() {

    fun viewLinks() = ViewLinks()

    fun clickLinks() = ClickLinks()

    inner class ViewLinks {
        private fun log(sec: String, slk: String) = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(sec, slk))

        fun stream(sec: String) = log(sec, "stream")
        fun streamHeader() = log("detail", "header")
        fun streamBody() = log("detail", "body")
        fun streamFooter() = log("detail", "footer")
        fun shareLinks(sec: String) = log(sec, "share")
        fun searchLinks(sec: String) = log(sec, "search")
        fun toolLinks(sec: String) = log(sec, "tool")
        fun relatedLinks(sec: String) = log(sec, "related")
        fun link(sec: String) = log(sec, "link")

        /** The article's page parameters, with no link. */
        fun pageParams(params: Map<String, String>) = ViewLog.create(getSpaceId(), getPageParams() + params)
    }

    inner class ClickLinks {
        private fun log(sec: String, slk: String) = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(sec, slk))

        fun tool(sec: String) = log(sec, "tool")
        fun searchBox() = log("header", "srchbox")
        fun search() = log("header", "srchbtn")
        fun browserSearch() = log("footer", "srchbtn")
        fun travelLog(sec: String) = log(sec, "travel")
        fun share(sec: String) = log(sec, "share")
        fun link(sec: String) = log(sec, "link")
        fun searchFallback(sec: String) = log(sec, "srchfb")
        fun shareMenu(sec: String) = log(sec, "sharemenu")
    }

    object Event {
        /** [params] as [PageParamBuilder] and the staying-time log make them. */
        @JvmStatic
        fun stayingTime(params: Map<String, String>) = CustomEvent("stayingTime", params)

        /** The time from the tap in the list to the article shown, and the article's length. */
        @JvmStatic
        fun displayTime(clickTime: Long, htmlLength: Int) =
            CustomEvent("displayTime", mapOf("time" to (System.currentTimeMillis() - clickTime).toString(), "length" to htmlLength.toString()))

        @JvmStatic
        fun from(fr: String) = CustomEvent("from", mapOf("fr" to fr))

        @JvmStatic
        fun emptySearch() = CustomEvent("emptySearch")
    }
}

/** The page parameters of an article's view log; each setter adds one, [build] gives them all. */
class PageParamBuilder {
    private val params = linkedMapOf<String, String>()

    fun setServiceId(value: String) = apply { params["service"] = value }
    fun setContentId(value: String) = apply { params["cid"] = value }
    fun setMediaId(value: String) = apply { params["mid"] = value }
    fun setArticleId(value: String) = apply { params["aid"] = value }
    fun setTopicsId(value: String) = apply { params["tid"] = value }
    fun setVideoContentsId(value: String) = apply { params["vid"] = value }
    fun setChannelId(value: String) = apply { params["chid"] = value }
    fun setLinkedContentId(value: String) = apply { params["lcid"] = value }
    fun setLinkedInfo(value: String) = apply { params["linfo"] = value }
    fun setLinkedType(value: String) = apply { params["ltype"] = value }

    fun build(): Map<String, String> = params.toMap()
}
