package jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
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
        private var links: List<Link> = emptyList()

        fun getLinks(): List<Link> = links

        fun setRowCount(count: Int) {
            links = List(count) { Link(it + 1) }
        }
    }

    class Link(private val pos: Int, private val slk: String = "") {
        fun select(slk: String): Link = Link(pos, slk)

        fun build(): LinkLog = LinkLog.create("st_all", slk, pos.toString())
    }

    /** A cross-use slot's view log entries ([pos] the slot: 1 or 2): its items, its module, its coupon. */
    sealed class StbLog {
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

    val linkBuilder = LinkBuilder()

    companion object {
        /** The trend ranking row's links: a section's "read more", and an article of it (positions from 1). */
        fun createSectionLink(sectionPos: Int, logCustom: Map<String, String>): LinkLog =
            LinkLog.create("trdrnk", "more", (sectionPos + 1).toString(), logCustom)

        fun createArticleLink(sectionPos: Int, articlePos: Int, logParams: Map<String, String>): LinkLog =
            LinkLog.create("trdrnk", "art", (articlePos + 1).toString(), logParams + ("secpos" to (sectionPos + 1).toString()))
    }

    private var params: Map<String, String> = mapOf("pagetype" to "top", "conttype" to "all")

    override fun getPageId(): String = "all"

    override fun getSpaceId(): String = "all"

    override fun getParams(): Map<String, String> = params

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
