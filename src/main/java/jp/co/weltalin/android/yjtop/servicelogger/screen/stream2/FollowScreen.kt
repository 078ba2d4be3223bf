package jp.co.weltalin.android.yjtop.servicelogger.screen.stream2

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkStore
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The log screen of the home's follow tab (`st_flw`): its page view, its rows' links kept in [linkStore] (each row's
 * links by its kind and its place among rows of that kind, `pos` from 1) and the taps of its rows by their place in
 * the list ([clickScope]).
 */
class FollowScreen : Screen() {

    private val linkStore = LinkStore()

    override fun getPageId(): String = PAGE_TYPE

    override fun getSpaceId(): String = PAGE_TYPE

    fun linkStore(): LinkStore = linkStore

    fun clickScope(): ClickLogScope = ClickLogScope

    fun recommendThemeLinks(index: Int, logPosition: Int, themeIds: List<String>): LinkGroup =
        themeLinks("rc_tm${logPosition + 1}", index, themeIds, LinkLog("rc_tm${logPosition + 1}", "more", (index + 1).toString()))

    fun relatedThemeLinks(logPosition: Int, themeIds: List<String>): LinkGroup = themeLinks("cor_tm${logPosition + 1}", logPosition, themeIds)

    /** The follow list and theme search links over the feed (only the latter over the guide page). */
    fun followListLinks(hasFollowList: Boolean): LinkGroup =
        if (hasFollowList) LinkGroup.of(LinkLog("flw_list", "list"), LinkLog("flw_list", "search")) else LinkGroup.of(LinkLog("flw_list", "search"))

    fun topLinkLinks(index: Int, id: String?, level: Any?, hasUrl: Boolean): LinkGroup =
        LinkGroup.of(link("toplink2nd", "lk", index, "id" to id, "level" to level, "url" to hasUrl))

    fun articleLinks(index: Int, themeId: String, url: String?, isVideo: Boolean, isDetail: Boolean, ult: Map<String, String>?): LinkGroup {
        val params = arrayOf("theme" to themeId, "url" to url, "video" to isVideo, "detail" to isDetail) + ult.orEmpty().toList()
        return LinkGroup.of(link("article", "art", index, *params), link("article", "theme", index, "theme" to themeId))
    }

    fun sportsScoreLinks(index: Int, themeId: String, sportsType: Any?, originalId: Any?) = sportsLinks("score", index, themeId, sportsType, originalId)

    fun sportsResultsLinks(index: Int, themeId: String, sportsType: Any?, originalId: Any?) = sportsLinks("results", index, themeId, sportsType, originalId)

    fun sportsRankingLinks(index: Int, themeId: String, sportsType: Any?, originalId: Any?) = sportsLinks("ranking", index, themeId, sportsType, originalId)

    fun adLinks(index: Int, adId: String?, type: String?, hasFeedback: Boolean): LinkGroup {
        val ad = link("ydn", "ydnAd", index, "adid" to adId, "type" to type)
        return if (hasFeedback) LinkGroup.of(ad, link("ydn", "ydnAdDel", index, "adid" to adId)) else LinkGroup.of(ad)
    }

    /** The row's own link (the whole row, or the follow list's first link). */
    fun primaryLink(links: LinkGroup): LinkLog = links.primary()

    fun secondaryLink(links: LinkGroup): LinkLog = links.linkLogs().getOrNull(1) ?: LinkLog.EMPTY

    fun contentLink(links: LinkGroup): LinkLog = links.primary()

    fun themeLink(links: LinkGroup): LinkLog = links.forKey("theme")

    fun stickerMoreLink(links: LinkGroup): LinkLog = links.forKey("more")

    private fun sportsLinks(slk: String, index: Int, themeId: String, sportsType: Any?, originalId: Any?): LinkGroup =
        LinkGroup.of(link("sports", slk, index, "theme" to themeId, "type" to sportsType, "id" to originalId), link("sports", "theme", index, "theme" to themeId))

    /** A theme row's links: one a theme, named by its id (the row's views are bound by theme id). */
    private fun themeLinks(sec: String, index: Int, themeIds: List<String>, vararg more: LinkLog): LinkGroup =
        LinkGroup.of(*themeIds.mapIndexed { i, id -> LinkLog(sec, id, (i + 1).toString(), mapOf("row" to (index + 1).toString())) }.toTypedArray(), *more)

    private fun link(sec: String, slk: String, index: Int, vararg params: Pair<String, Any?>): LinkLog =
        LinkLog(sec, slk, (index + 1).toString(), params.mapNotNull { (k, v) -> v?.let { k to it.toString() } }.toMap())

    /** The taps of the list's rows, by their place in the list. */
    object ClickLogScope {
        fun searchLinkClick(position: Int) = click("flw_list", "search", position)
        fun followListLinkClick(position: Int) = click("flw_list", "list", position)
        fun themeLinkClick(position: Int) = click("list", "theme", position)
        fun contentClick(position: Int) = click("list", "art", position)
        fun adFeedbackIconClick(position: Int) = click("ydn", "ydnAdDel", position)
        fun adClick(position: Int) = click("ydn", "ydnAd", position)
        fun topLinkClick(position: Int) = click("toplink2nd", "lk", position)
        fun stickerThemeClick(position: Int, themeId: String) = LinkLog("sticker", themeId, (position + 1).toString())
        fun stickerActionClick(position: Int) = click("sticker", "more", position)

        private fun click(sec: String, slk: String, position: Int) = LinkLog(sec, slk, (position + 1).toString())
    }

    /** A theme followed or unfollowed from a theme row ([ecName] the row, [position] the theme's place in it). */
    object FollowStatusLog {
        @JvmStatic
        fun create(isFollow: Boolean, ecName: String, position: Int, themeId: String): CustomEvent = CustomEvent.create(
            if (isFollow) "follow" else "unfollow",
            mapOf("sec" to ecName, "pos" to (position + 1).toString(), "theme" to themeId)
        )
    }

    companion object {
        const val PAGE_TYPE = "st_flw"
    }
}
