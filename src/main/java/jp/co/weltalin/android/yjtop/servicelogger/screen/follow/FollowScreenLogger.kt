package jp.co.weltalin.android.yjtop.servicelogger.screen.follow

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The follow screens' log screen (the follow tab and the follow list hand it to their service logger): the list's
 * load, the themes it shows, its back and theme taps, and a theme's follow change. The theme detail logs its
 * rows' views ([events]) and taps ([clicks]) with it, carrying the theme shown and its follow state.
 */
class FollowScreenLogger : Screen() {
    override fun getPageId(): String = "follow"

    override fun getSpaceId(): String = "follow"

    private val params = mutableMapOf<String, String>()

    override fun getParams(): Map<String, String> = params

    /** The theme the screen shows and whether it is followed. */
    fun updateFollow(themeId: String, isFollow: Boolean) {
        params["theme"] = themeId
        params["follow"] = if (isFollow) "1" else "0"
    }

    private val detailEvents = DetailEvents()

    fun events() = detailEvents

    fun clicks() = DetailClicks()

    /** The theme detail's shown rows; the article rows of a page are gathered between [begin] and [end]. */
    class DetailEvents {
        private val batch = mutableListOf<LinkLog>()

        fun begin() = batch.clear()

        fun end(): List<LinkLog> = batch.toList().also { batch.clear() }

        fun articleImpression(pos: Int, themeId: String, url: String, isVideo: Boolean, isArticleDetail: Boolean) {
            batch += LinkLog("article", if (isVideo) "video" else "article", pos.toString(),
                mapOf("theme" to themeId, "url" to url, "detail" to isArticleDetail.toString()))
        }

        fun sponaviScoreImpression(pos: Int, themeId: String, sportsType: String?, originalId: String?) = sports("score", pos, themeId, sportsType, originalId)

        fun sponaviResultsImpression(pos: Int, themeId: String, sportsType: String?, originalId: String?) = sports("results", pos, themeId, sportsType, originalId)

        fun sponaviRankingImpression(pos: Int, themeId: String, sportsType: String?, originalId: String?) = sports("ranking", pos, themeId, sportsType, originalId)

        private fun sports(slk: String, pos: Int, themeId: String, sportsType: String?, originalId: String?) {
            batch += LinkLog("sports", slk, pos.toString(), mapOf("theme" to themeId, "sports" to sportsType.orEmpty(), "id" to originalId.orEmpty()))
        }

        fun headerImpression() = LinkLog("header", "image")

        fun footerImpression() = LinkLog("footer", "image")

        fun relatedTopImpression(themeIds: List<String>) = themeIds.mapIndexed { i, id -> LinkLog("related_top", id, i.toString()) }

        fun relatedBottomImpression(themeIds: List<String>) = themeIds.mapIndexed { i, id -> LinkLog("related_bottom", id, i.toString()) }

        fun moreImpression() = LinkLog("more", "follow")
    }

    class DetailClicks {
        fun themeTap(pos: Int, themeId: String) = LinkLog("related_top", themeId, pos.toString())

        fun themeClick(pos: Int, themeId: String) = LinkLog("related_bottom", themeId, pos.toString())

        fun relatedTopClick() = LinkLog("related_top", "more")

        fun relatedBottomClick() = LinkLog("related_bottom", "more")

        fun articleClick(pos: Int) = LinkLog("article", "article", pos.toString())

        fun moreClick() = LinkLog("more", "follow")
    }

    fun loadEvent() = LoadEvent()

    fun navigationEvent() = NavigationEvent()

    class LoadEvent {
        fun build() = LinkLog("list", "load")

        /** The themes shown after a page came in. */
        fun changed(themeIds: List<String>) = LinkLog("list", "themes", params = mapOf("ids" to themeIds.joinToString(",")))
    }

    class NavigationEvent {
        fun build() = LinkLog("navi", "back")

        fun themeClick(position: Int, themeId: String) = LinkLog("theme", themeId, position.toString())
    }

    fun viewLogs() = ViewLogs()

    fun clickLogs() = ClickLogs()

    /** The theme search's views: the screen, and each theme of the recommendations and of the results. */
    class ViewLogs {
        fun base() = LinkLog("search", "view")

        fun recommendThemes(themeIds: List<String>) = themeIds.mapIndexed { i, id -> LinkLog("recommend", id, i.toString()) }

        fun searchResultThemes(themeIds: List<String>) = themeIds.mapIndexed { i, id -> LinkLog("result", id, i.toString()) }
    }

    class ClickLogs {
        fun recommendItem(position: Int, themeId: String) = LinkLog("recommend", themeId, position.toString())

        fun searchItem(position: Int, themeId: String) = LinkLog("result", themeId, position.toString())

        fun navigateUp() = LinkLog("navi", "back")
    }

    /** The theme search's events: a follow change from either list, a search's result count, a login done. */
    object Events {
        @JvmStatic
        fun recommendFollowClick(isFollowed: Boolean, index: Int, themeId: String) = followClick("recommend", isFollowed, index, themeId)

        @JvmStatic
        fun searchFollowClick(isFollowed: Boolean, index: Int, themeId: String) = followClick("result", isFollowed, index, themeId)

        @JvmStatic
        fun searchResult(query: String, total: Int) = CustomEvent("search", mapOf("query" to query, "total" to total.toString()))

        @JvmStatic
        fun loginComplete() = CustomEvent("login")

        private fun followClick(list: String, isFollowed: Boolean, index: Int, themeId: String) =
            CustomEvent("follow", mapOf("list" to list, "follow" to isFollowed.toString(), "pos" to index.toString(), "id" to themeId))
    }

    object ThemeAction {
        @JvmStatic
        fun create(isFollowing: Boolean, position: Int, themeId: String) =
            CustomEvent("follow", mapOf("follow" to isFollowing.toString(), "pos" to position.toString(), "id" to themeId))
    }

    companion object {
        @JvmStatic
        fun homeEvent() = CustomEvent("detail", mapOf("action" to "home"))

        @JvmStatic
        fun followEvent(isFollow: Boolean) = CustomEvent("detail", mapOf("follow" to isFollow.toString()))

        @JvmStatic
        fun followTrackEvent(isFollow: Boolean, pos: Int, themeId: String) =
            CustomEvent("follow", mapOf("follow" to isFollow.toString(), "pos" to pos.toString(), "id" to themeId))

        @JvmStatic
        fun unfollowTrackEvent(isFollow: Boolean, pos: Int, themeId: String) =
            CustomEvent("unfollow", mapOf("follow" to isFollow.toString(), "pos" to pos.toString(), "id" to themeId))

        @JvmStatic
        fun followChangedEvent(isFollow: Boolean, themeId: String) =
            CustomEvent("follow_changed", mapOf("follow" to isFollow.toString(), "id" to themeId))

        @JvmStatic
        fun pendingLoginEvent() = CustomEvent("login")

        /** The follow sheet opened on [themeId] from the section [sec] of an article. */
        fun sectionEvent(themeId: String, sec: String) = CustomEvent("follow_sheet", mapOf("id" to themeId, "sec" to sec))

        /** The follow sheet opened on [themeId] from a screen. */
        fun launchFromEvent(themeId: String, launchFrom: FollowBottomSheetEvent.LaunchFrom) =
            CustomEvent("follow_sheet", mapOf("id" to themeId, "from" to launchFrom.value))

        /** The follow sheet's page of [themeId] opened in the browser screen. */
        fun openNewWindowEvent(themeId: String) = CustomEvent("follow_sheet_window", mapOf("id" to themeId))
    }
}
