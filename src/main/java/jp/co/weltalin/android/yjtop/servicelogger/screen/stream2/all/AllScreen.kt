/*
 * Builds the log records of the home's all tab: its page parameters, its click links, its follow
 * module events and the view log entries of its list rows. Callers pass 0-based positions, and
 * every link made here carries the position plus one (position 0 is logged as "1").
 * setViewLogParams replaces the map that getParams returns. InfeedLogs.update fills one entry per
 * list item, and childParam and impressions read those entries afterwards, so they only see what
 * the last update stored. linkBuilder keeps its own list of positional links, which setRowCount
 * replaces.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ViewLogEntry
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The home's all tab: its page view and the page parameters its links carry, which follow the
 * stream shown (whether it has articles, the user's last visit, the server's log info, the follow module).
 */
class AllScreen : Screen() {

    /** The follow module's page parameters. */
    data class FollowStockPageParam(val hasFollow: Boolean, val lvt: String, val fsbucket: String, val fspinfo: String)

    /** The links of the stream's rows, by position: a row's link is its kind ([Link.select]) at its position. */
    class LinkBuilder {
        /**
         * Stays empty until setRowCount is called.
         */
        private var links: List<Link> = emptyList()

        fun getLinks(): List<Link> = links

        /**
         * Replaces the whole list with count links numbered from 1. For example, count 3 gives
         * positions 1, 2 and 3, each with an empty slk, and count 0 gives an empty list.
         */
        fun setRowCount(count: Int) {
            links = List(count) { Link(it + 1) }
        }
    }

    /**
     * pos is already 1-based here and is used as is. select returns a new Link at the same
     * position and leaves this one unchanged, so a row's base link can be given several kinds. A
     * Link that was never selected builds with an empty slk.
     */
    class Link(private val pos: Int, private val slk: String = "") {
        fun select(slk: String): Link = Link(pos, slk)

        fun build(): LinkLog = LinkLog.create("st_all", slk, pos.toString())
    }

    /** A cross-use slot's view log entries ([pos] the slot: 1 or 2): its items, its module, its coupon. */
    sealed class StbLog {
        /**
         * Only the Treco item carries the query, bucket, store, log, code and analysis values. The
         * Xreco item keeps just the ids and its index.
         */
        data class TrecoItem(val pos: Int, val index: Int, val dsp: String, val scenarioId: Int, val offerId: Int, val aggregateId: Int,
            val queryId: String, val bucket: String, val storeId: String, val ultLog: String, val code: String, val analysis: String) : StbLog()
        data class XrecoItem(val pos: Int, val index: Int, val dsp: String, val scenarioId: Int, val offerId: Int, val aggregateId: Int) : StbLog()
        data class XrecoModule(val pos: Int, val dsp: String, val scenarioId: Int, val offerId: Int, val aggregateId: Int,
            val queryId: String, val bucket: String) : StbLog()
        data class Coupon(val pos: Int, val service: String, val scenarioId: Int, val offerId: Int, val aggregateId: Int,
            val kaleidoId: String, val xpfCustomId: String) : StbLog()
    }

    /** A follow module card's view log entry: its theme, its place (entity, card) and what it shows. */
    sealed class FollowStockCardLog {
        /**
         * All three card kinds share the same first nine values (theme, follow and summary flags,
         * the fs values, entity and card index) and differ only in their trailing fields.
         */
        data class Article(val entityId: String, val isFollow: Boolean, val isSummary: Boolean, val fsbucket: String, val fsopti: String,
            val fsranktp: String, val fsinfo: String, val entityIndex: Int, val cardIndex: Int, val contentId: String, val url: String,
            val hasVideo: Boolean) : FollowStockCardLog()
        data class SportsGame(val entityId: String, val isFollow: Boolean, val isSummary: Boolean, val fsbucket: String, val fsopti: String,
            val fsranktp: String, val fsinfo: String, val entityIndex: Int, val cardIndex: Int, val sportsType: String,
            val originalId: String) : FollowStockCardLog()
        data class Edit(val entityId: String, val isFollow: Boolean, val isSummary: Boolean, val fsbucket: String, val fsopti: String,
            val fsranktp: String, val fsinfo: String, val entityIndex: Int, val cardIndex: Int, val id: String, val url: String,
            val thumbnail: String) : FollowStockCardLog()
    }

    /** A follow module theme's view log entry. */
    data class FollowStockEntityLog(val entityId: String, val isFollow: Boolean, val isSummary: Boolean, val fsbucket: String,
        val fsopti: String, val fsretrtp: String, val fsranktp: String, val fsinfo: String, val index: Int)

    /**
     * One builder per screen, so its row list is shared by every caller of this screen.
     */
    val linkBuilder = LinkBuilder()

    /** The taps of the list's rows (`st_all`), by the row's position. */
    class ClickLogs {
        /**
         * For example, content(0) gives the link st_all, cont, position "1". Each tap here goes
         * through the Pair overload of link, so the extra pairs become its parameters unchanged.
         */
        fun content(pos: Int) = link("cont", pos)
        fun videoPlay(pos: Int) = link("vplay", pos)
        fun videoPause(pos: Int) = link("vpause", pos)
        fun videoFullScreen(pos: Int) = link("vfull", pos)
        fun videoComplete(pos: Int) = link("vcmp", pos)
        fun followStockTab(pos: Int, tab: Int) = link("fstab", pos, "tab" to tab.toString())
        fun followStockFooter(pos: Int) = link("fsfoot", pos)
        fun followStockMore(pos: Int) = link("fsmore", pos)
        fun followStockTheme(cursor: Int, pos: Int) = link("fsthm", pos, "cursor" to cursor.toString())
        /**
         * The index is shifted by one like every other position, and so are the two below.
         */
        fun followStockRecommend(index: Int) = link("fsrec", index)
        fun followStockEntry(index: Int, serviceId: Int, id: Int) = link("fsent", index, "service" to serviceId.toString(), "id" to id.toString())
        fun followStockKeyword(pos: Int, id: Int) = link("fskw", pos, "id" to id.toString())
        fun followStockSetting(pos: Int) = link("fsset", pos)
        fun stb1Item(pos: Int) = link("stb1", pos)
        fun stb2Item(pos: Int) = link("stb2", pos)
        fun stb1More(pos: Int) = link("stb1more", pos)
        fun stb2More(pos: Int) = link("stb2more", pos)
        fun stb1SubItem(pos: Int, sub: Int) = link("stb1sub", pos, "sub" to sub.toString())
        fun stb2SubItem(pos: Int, sub: Int) = link("stb2sub", pos, "sub" to sub.toString())
        /**
         * Returns the given link untouched.
         */
        fun param(track: LinkLog) = track
    }

    /** The follow module's events: a theme's check changed. */
    class EventLogs {
        /**
         * Unlike the click links, pos is logged exactly as given, not plus one. checked becomes
         * "1" or "0".
         */
        fun followStockCheck(name: String, checked: Boolean, pos: Int) =
            CustomEvent("fscheck", mapOf("name" to name, "check" to if (checked) "1" else "0", "pos" to pos.toString()))
    }

    /** The view logs of the list's rows, one entry (or none) a row, made by the first builder that knows the row. */
    class InfeedLogs {
        /**
         * A builder returns null when the item is not its kind, which lets update fall through to
         * the next builder.
         */
        fun interface Entry { fun build(data: Any, position: Int): ViewLogEntry? }
        fun interface TimedEntry { fun build(data: Any, position: Int, extra: Int): ViewLogEntry? }
        fun interface ContentEntry { fun build(data: Any): ViewLogEntry? }

        /**
         * Index-aligned with the items of the last update: the entry at i belongs to item i, or is
         * null if no builder knew that item.
         */
        var entries: List<ViewLogEntry?> = emptyList()
            private set

        fun update(
            items: List<Any>, article: Entry, video: TimedEntry, digest: Entry, digestVideo: TimedEntry, topLink: Entry,
            stb: ContentEntry, brandPanel: ContentEntry, ad: Entry, carousel: Entry, topics: Entry, campaign: ContentEntry,
            promo: ContentEntry, followStock: ContentEntry, googleAd: Entry
        ) {
            // The order of the chain matters, because the first non-null result wins and later
            // builders are never asked about that item. Both video builders get 0 as their extra
            // value, and content builders get no position. The list always has as many entries as
            // items.
            entries = items.mapIndexed { i, d ->
                article.build(d, i) ?: video.build(d, i, 0) ?: digest.build(d, i) ?: digestVideo.build(d, i, 0)
                    ?: topLink.build(d, i) ?: stb.build(d) ?: brandPanel.build(d) ?: ad.build(d, i) ?: carousel.build(d, i)
                    ?: topics.build(d, i) ?: campaign.build(d) ?: promo.build(d) ?: followStock.build(d) ?: googleAd.build(d, i)
            }
        }

        /** A child row's link under its row's entry. */
        fun childParam(position: Int, key: String): LinkLog = entries.getOrNull(position)?.getParam(key) ?: LinkLog.EMPTY

        /**
         * Drops the EMPTY placeholders, such as the ones childParam returns for a position past
         * the end or a row without an entry.
         */
        fun impressions(impressions: List<LinkLog>): List<LinkLog> = impressions.filter { it != LinkLog.EMPTY }
    }

    /**
     * One instance of each per screen, which callers share.
     */
    val clickLogs = ClickLogs()
    val eventLogs = EventLogs()
    val infeedLogs = InfeedLogs()

    /** The rows' view log entries: the row kind's link at the row's position, with the row's values. */
    fun articleInfo(position: Int, vararg values: Any?) = entry("art", position, values)
    /**
     * Each of these wraps a single link under its kind's slk. Its values become v0, v1 and so on
     * by their place in the arguments.
     */
    fun articleWithVideoInfo(position: Int, vararg values: Any?) = entry("artvd", position, values)
    fun articleVideoInfo(position: Int, vararg values: Any?) = entry("vd", position, values)
    fun digestInfo(position: Int, vararg values: Any?) = entry("dgst", position, values)
    fun digestVideoInfo(position: Int, vararg values: Any?) = entry("dgstvd", position, values)
    fun topLinkInfo(position: Int, vararg values: Any?) = entry("toplnk", position, values)
    fun topicsInfo(position: Int, vararg values: Any?) = entry("tpc", position, values)
    fun stbInfo(position: Int, vararg values: Any?) = entry("stb", position, values)
    fun campaignInfo(position: Int, vararg values: Any?) = entry("cmpn", position, values)
    /**
     * Has no values, so its link carries no parameters.
     */
    fun followStockInfo(position: Int) = entry("fs", position, emptyArray())
    /**
     * The ad unit id becomes the only parameter, v0.
     */
    fun googleAdInfo(position: Int, adUnitId: String) = entry("gad", position, arrayOf(adUnitId))
    fun carouselAdInfo(position: Int, vararg values: Any?) = entry("crsl", position, values)
    /**
     * Promo and brand panel are logged at position 0, so their position is always "1".
     */
    fun promoInfo(promoId: String) = entry("promo", 0, arrayOf(promoId))
    fun brandPanelInfo() = entry("bp", 0, emptyArray())
    /**
     * Builds a map keyed "1" directly instead of using ViewLogEntry.of.
     */
    fun adInfo(position: Int, vararg values: Any?) = ViewLogEntry(mapOf("1" to link("ad", position, values)))
    fun recommendAdInfo(vararg values: Any?) = ViewLogEntry(mapOf("1" to link("recad", 0, values)))
    fun videoAdInfo(position: Int, vararg values: Any?) = videoEntry("vad", position, values)
    fun recommendVideoAdInfo(vararg values: Any?) = videoEntry("recvad", 0, values)

    /**
     * Makes four links, keyed player, text, lp and imark, that share one position and one set of
     * values. For example, videoAdInfo(2, "x") gives vad_player, vad_text, vad_lp and vad_imark,
     * each at position "3" with v0=x.
     */
    private fun videoEntry(slk: String, position: Int, values: Array<out Any?>) =
        ViewLogEntry(listOf("player", "text", "lp", "imark").associateWith { link("${slk}_$it", position, values) })

    private fun entry(slk: String, position: Int, values: Array<out Any?>) = ViewLogEntry.of(link(slk, position, values))

    companion object {
        // The pairs become the parameters exactly as given.
        private fun link(slk: String, pos: Int, vararg params: Pair<String, String>) = LinkLog("st_all", slk, (pos + 1).toString(), mapOf(*params))

        // Null values are skipped, but the index of each value is kept. For example, ("a", null,
        // 5) gives v0=a and v2=5, with no v1.
        private fun link(slk: String, pos: Int, values: Array<out Any?>) =
            LinkLog("st_all", slk, (pos + 1).toString(), values.withIndex().filter { it.value != null }.associate { "v${it.index}" to it.value.toString() })

        /** The trend ranking row's links: a section's "read more", and an article of it (positions from 1). */
        fun createSectionLink(sectionPos: Int, logCustom: Map<String, String>): LinkLog =
            LinkLog.create("trdrnk", "more", (sectionPos + 1).toString(), logCustom)

        // The position comes from articlePos and secpos from sectionPos, both plus one. For
        // example, (0, 2) gives position "3" and secpos "1". Because the right-hand side of a map
        // plus wins, a secpos already in logParams is overwritten.
        fun createArticleLink(sectionPos: Int, articlePos: Int, logParams: Map<String, String>): LinkLog =
            LinkLog.create("trdrnk", "art", (articlePos + 1).toString(), logParams + ("secpos" to (sectionPos + 1).toString()))
    }

    /**
     * Used until setViewLogParams is first called.
     */
    private var params: Map<String, String> = mapOf("pagetype" to "top", "conttype" to "all")

    /**
     * The page id and the space id are both "all".
     */
    override fun getPageId(): String = "all"

    override fun getSpaceId(): String = "all"

    override fun getParams(): Map<String, String> = params

    /**
     * Replaces the whole map, so pagetype and conttype are written again to keep them. A null info
     * or followStock drops any info or fs keys set by an earlier call. hasArticles and hasFollow
     * become "1" or "0".
     */
    fun setViewLogParams(hasArticles: Boolean, lastVisitedTime: Long, info: String?, followStock: FollowStockPageParam?) {
        params = buildMap {
            put("pagetype", "top")
            put("conttype", "all")
            put("qrs", if (hasArticles) "1" else "0")
            put("lvt", lastVisitedTime.toString())
            info?.let { put("info", it) }
            followStock?.let {
                put("flw", if (it.hasFollow) "1" else "0")
                put("fslvt", it.lvt)
                put("fsbucket", it.fsbucket)
                put("fspinfo", it.fspinfo)
            }
        }
    }
}
