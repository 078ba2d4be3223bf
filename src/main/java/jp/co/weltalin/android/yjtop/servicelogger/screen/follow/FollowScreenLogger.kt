package jp.co.weltalin.android.yjtop.servicelogger.screen.follow

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The follow screens' log screen (the follow tab and the follow list hand it to their service logger): the list's
 * load, the themes it shows, its back and theme taps, and a theme's follow change.
 */
class FollowScreenLogger : Screen() {
    override fun getPageId(): String = "follow"

    override fun getSpaceId(): String = "follow"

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
}
