package jp.co.weltalin.android.yjtop.servicelogger.screen.stream2

import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkStore
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The log screen of a stream tab of the server's list: its page view and links under the tab's [pageType] (`st_` and its log id).
 * A tab with a list keeps its rows' links in [linkStore]: each row's links by its kind and its place among
 * rows of that kind (`pos`, from 1), with the row's values as parameters.
 */
class ServiceScreen(private val pageType: String) : Screen() {

    private val linkStore = LinkStore()

    override fun getPageId(): String = pageType

    override fun getSpaceId(): String = pageType

    private var params: Map<String, String> = emptyMap()

    override fun getParams(): Map<String, String> = params

    /** The page view's values: whether the stream has articles, the last visit time and the stream's info. */
    fun logPageView(hasArticles: Boolean, lvtMillis: Long, userInfo: String?) {
        params = buildMap {
            put("qrs", if (hasArticles) "1" else "0")
            put("lvt", lvtMillis.toString())
            userInfo?.let { put("info", it) }
        }
    }

    fun linkStore(): LinkStore = linkStore

    fun createArticleLinks(
        index: Int, rcType: Any?, source: Any?, articleId: Any?, score: Any?, info: Any?, imgNum: Any?,
        isPacific: Boolean, categoryIdAndRatio: Any?, contentId: Any?, serviceId: Any?, timelineId: Any?
    ): LinkGroup = LinkGroup.of(link("article", "art", index, "rctype" to rcType, "src" to source, "aid" to articleId,
        "score" to score, "info" to info, "imgnum" to imgNum, "pcf" to isPacific, "ctg" to categoryIdAndRatio,
        "cid" to contentId, "service" to serviceId, "tlid" to timelineId))

    fun createConceptLinks(
        index: Int, rcType: Any?, source: Any?, articleId: Any?, score: Any?, info: Any?, imgNum: Any?,
        isPacific: Boolean, categoryIdAndRatio: Any?, contentId: Any?, serviceId: Any?, timelineId: Any?
    ): LinkGroup = LinkGroup.of(link("concept", "cpt", index, "rctype" to rcType, "src" to source, "aid" to articleId,
        "score" to score, "info" to info, "imgnum" to imgNum, "pcf" to isPacific, "ctg" to categoryIdAndRatio,
        "cid" to contentId, "service" to serviceId, "tlid" to timelineId))

    fun createTopLink2ndLinks(index: Int, id: String?, level: Any?, hasUrl: Boolean): LinkGroup =
        LinkGroup.of(link("toplink2nd", "lk", index, "id" to id, "level" to level, "url" to hasUrl))

    fun createLocalTopLink2ndLinks(index: Int, id: String?, level: Any?, hasUrl: Boolean, jis: String): LinkGroup =
        LinkGroup.of(link("localtoplink", "lk", index, "id" to id, "level" to level, "url" to hasUrl, "jis" to jis))

    fun createYdnLinks(index: Int, id: String?, type: String?, hasFeedback: Boolean): LinkGroup {
        val ad = link("ydn", "ydnAd", index, "adid" to id, "type" to type)
        return if (hasFeedback) LinkGroup.of(ad, link("ydn", "ydnAdDel", index, "adid" to id)) else LinkGroup.of(ad)
    }

    fun createFollowLinks(index: Int, url: String?, contentId: String?, isVideo: Boolean, check: Any?): LinkGroup =
        LinkGroup.of(link("follow", "art", index, "url" to url, "cid" to contentId, "video" to isVideo, "type" to check))

    /** The comic row's links: one a comic, in the row's order. */
    fun createComicLinks(contents: List<Comic.Contents>): LinkGroup = LinkGroup.of(*contents.mapIndexed { index, content ->
        link("comic", "comic", index, "title" to content.title, "url" to content.url, "id" to content.id)
    }.toTypedArray())

    fun createSportsNaviLinks(isInstalled: Boolean): LinkGroup = LinkGroup.of(LinkLog("sportsnavi", "npb", "1", mapOf("installed" to isInstalled.toString())))

    fun createToolLinks(): LinkGroup = LinkGroup.of(LinkLog("tool", "tool"))

    fun createLuigiAgendaLinks(
        index: Int, targetArea: Any?, url: String?, iconName: Any?, longTitle: String?, createTime: Any?, answerCount: Any?,
        logValue: Any?, jis: String, isOfficial: Boolean, questionId: Any?, categoryId: Any?
    ): LinkGroup {
        val params = arrayOf("area" to targetArea, "url" to url, "icon" to iconName, "title" to longTitle, "ctime" to createTime,
            "answers" to answerCount, "status" to logValue, "jis" to jis, "official" to isOfficial, "qid" to questionId, "ctg" to categoryId)
        return LinkGroup.of(link("luigi", "luigi_question", index, *params), link("luigi", "luigi_more", index, *params))
    }

    fun clickLogs(): ClickLogs = ClickLogs

    /** The taps of a list's rows by their place in the list. */
    object ClickLogs {
        fun item(position: Int) = LinkLog("list", "item", (position + 1).toString())
        fun comicContents(position: Int, contentsIndex: Int) = LinkLog("comic", "comic", (contentsIndex + 1).toString(), mapOf("row" to (position + 1).toString()))
        fun adLink(position: Int) = LinkLog("ydn", "ydnAd", (position + 1).toString())
        fun adHide(position: Int) = LinkLog("ydn", "ydnAdDel", (position + 1).toString())
        fun agenda(position: Int) = LinkLog("luigi", "luigi_question", (position + 1).toString())
        fun undo(position: Int) = LinkLog("list", "undo", (position + 1).toString())
        /** A skeleton page's app link: its scheme and where it went (`app` or `web`), under the page's origin. */
        fun scheme(appScheme: String?, dst: String, origin: String) = LinkLog.create(origin, dst, null, mapOf("scheme" to appScheme.orEmpty()))
    }

    private fun link(sec: String, slk: String, index: Int, vararg params: Pair<String, Any?>): LinkLog =
        LinkLog(sec, slk, (index + 1).toString(), params.mapNotNull { (k, v) -> v?.let { k to it.toString() } }.toMap())
}
