/*
 * Builds the trend screen's link logs and word sheet events. One Logs class holds every link, and
 * viewLogs and clickLogs differ only in the function that wraps a LinkLog into a ViewLog or a
 * ClickLog. Both read the module's space id and page parameters each time they build. Positions
 * are passed as given, without adding one. EventLogs builds events that do not depend on the
 * module's state.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.trend

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The trend screen's link logs under the trend tab's screen: the top bar's search button (`header`), the live
 * row's title, image and related infos (`live`, position = page), the announcements (`announce`, position = their order), the ranking's update button, help link and words (`rnk`,
 * position = rank),
 * their related words (`rltwd`) and related news (`rltnws`); the word sheet's taps are events (`trend_sheet`,
 * `act`, `from` = live or ranking), the live row's play button too (`trend_live`).
 */
class TrendScreenModule : ScreenModule() {

    val viewLogs = Logs { ViewLog.create(getSpaceId(), getPageParams(), it) }

    val clickLogs = Logs { ClickLog.create(getSpaceId(), getPageParams(), it) }

    /**
     * Each property has a getter, so every read builds a fresh log instead of reusing a stored
     * one.
     */
    inner class Logs<T>(private val create: (LinkLog) -> T) {
        val updateButton get() = create(LinkLog.create(RANKING, "update"))

        val searchButton get() = create(LinkLog.create(HEADER, "search"))

        val helpLink get() = create(LinkLog.create(RANKING, "help"))

        /**
         * index is the position as given. The url key is added only when url is not null, so
         * announce(1, 7) carries only cid=7.
         */
        fun announce(index: Int, cid: Int, url: String? = null) =
            create(LinkLog.create(ANNOUNCE, "announce", index.toString(), mapOf("cid" to cid.toString()) + listOfNotNull(url?.let { "url" to it })))

        /**
         * The position is always "1". title_aid is added only when titleAId is not null.
         */
        fun liveTitle(wordAId: Int, titleAId: Int?, searchUrl: String, word: String) = create(
            LinkLog.create(LIVE, "title", "1", mapOf("word_aid" to wordAId.toString(), "url" to searchUrl, "query" to word) +
                listOfNotNull(titleAId?.let { "title_aid" to it.toString() }))
        )

        fun liveImage(url: String?) = create(LinkLog.create(LIVE, "image", "1", listOfNotNull(url?.let { "url" to it }).toMap()))

        /**
         * page is used as the position. The cp and aid keys are each left out when their value is
         * null, which can leave the map empty.
         */
        fun liveRelatedInfo(page: Int, cpName: String?, aId: Int?) = create(
            LinkLog.create(LIVE, "related", page.toString(), listOfNotNull(cpName?.let { "cp" to it }, aId?.let { "aid" to it.toString() }).toMap())
        )

        fun rankingItem(rank: Int, word: String) = create(LinkLog.create(RANKING, "word", rank.toString(), mapOf("query" to word)))

        /**
         * The position is the word's own rank, and the rank of its ranking element goes in rnk.
         */
        fun relatedWordText(elementRank: Int, rank: Int, text: String) =
            create(LinkLog.create(RELATED_WORD, "word", rank.toString(), mapOf("rnk" to elementRank.toString(), "query" to text)))

        /**
         * Here the position is the element's rank.
         */
        fun relatedNews(elementRank: Int, serviceId: String, contentId: String, cpName: String) =
            create(LinkLog.create(RELATED_NEWS, "news", elementRank.toString(), mapOf("sid" to serviceId, "cid" to contentId, "cp" to cpName)))
    }

    /** The word sheet's events. */
    object EventLogs {
        fun clickBrowserLink(isFromTrendLive: Boolean, word: String) = event("browser_link", isFromTrendLive, "query" to word)

        fun clickRelatedSearchWord(isFromTrendLive: Boolean, word: String, position: Int) =
            event("related_word", isFromTrendLive, "query" to word, "pos" to position.toString())

        /**
         * These always pass false, so prev and next are logged with from=ranking.
         */
        fun onClickGoLeftWordButtonListener() = event("prev", false)

        fun onClickGoRightWordButtonListener() = event("next", false)

        fun onTapTrendCloseLogListener(isFromTrendLive: Boolean) = event("close", isFromTrendLive)

        fun closeClick(isFromTrendLive: Boolean) = event("close_outside", isFromTrendLive)

        fun relatedInfosPlayStatusChanged(isPlaying: Boolean): CustomEvent =
            CustomEvent.create("trend_live", mapOf("act" to if (isPlaying) "play" else "pause"))

        fun loginSuccess(): CustomEvent = CustomEvent.create("trend_sheet", mapOf("act" to "login"))

        /**
         * The extra pairs are appended after act and from. Because the right side of a map plus
         * wins, an extra pair keyed act or from would replace that value.
         */
        private fun event(act: String, isFromTrendLive: Boolean, vararg params: Pair<String, String>): CustomEvent =
            CustomEvent.create("trend_sheet", mapOf("act" to act, "from" to if (isFromTrendLive) "live" else "ranking") + params)
    }

    /**
     * The section names that the links above are logged under.
     */
    private companion object {
        const val HEADER = "header"
        const val LIVE = "live"
        const val ANNOUNCE = "announce"
        const val RANKING = "rnk"
        const val RELATED_WORD = "rltwd"
        const val RELATED_NEWS = "rltnws"
    }
}
