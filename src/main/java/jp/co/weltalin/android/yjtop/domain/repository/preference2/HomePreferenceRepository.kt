package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.model.MenuBadgeType
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.DateRequest

/**
 * Home screen state kept in the "home" preferences.
 */
class HomePreferenceRepository(private val preference: Preference) {

    /** When the login user info was last refreshed (0 = never). */
    fun getRefreshTime(): DateRequest = DateRequest(preference.getLong(KEY_REFRESH_TIME, 0L))

    fun setRefreshTime(date: DateRequest) = preference.putLong(KEY_REFRESH_TIME, date.time)

    /** Whether the login was already offered when the app was opened from outside. */
    fun isLoginPrompted(): Boolean = preference.getBoolean(KEY_LOGIN_PROMPTED, false)

    fun setLoginPrompted(prompted: Boolean) = preference.putBoolean(KEY_LOGIN_PROMPTED, prompted)

    /**
     * Saves [updateTime] as the time the [type] badge of the user [userId] (null: logged out) got new
     * content, when it is later than the saved one; true when it was saved.
     */
    fun saveBadgeUpdateTime(type: MenuBadgeType, userId: String?, updateTime: Long): Boolean {
        val key = KEY_BADGE_UPDATE_TIME + type.value + "_" + userId.orEmpty()
        if (updateTime <= preference.getLong(key, 0L)) return false
        preference.putLong(key, updateTime)
        return true
    }

    fun getBadgeUpdateTime(type: MenuBadgeType, userId: String?): Long =
        preference.getLong(KEY_BADGE_UPDATE_TIME + type.value + "_" + userId.orEmpty(), 0L)

    /** The last visit to the assist tab as the assist badge request sends it (0 = none). */
    fun getBadgeCount(): Int = preference.getInt(KEY_ASSIST_LAST_VISIT, 0)

    /** Whether the basic theme was chosen in the theme gallery. */
    fun isBasicThemeSelected(): Boolean = preference.getBoolean(KEY_BASIC_THEME_SELECTED, false)

    fun setBasicThemeSelected(selected: Boolean) = preference.putBoolean(KEY_BASIC_THEME_SELECTED, selected)

    /** Whether the appeal promotion [name] was already shown (recorded by its dialog). */
    fun isPromotionShown(name: String): Boolean = preference.getBoolean(KEY_PROMOTION_SHOWN + name, false)

    fun setPromotionShown(name: String) = preference.putBoolean(KEY_PROMOTION_SHOWN + name, true)

    /** Records that the trend live balloon [id] was shown. */
    fun markBalloonShown(id: String) = preference.putBoolean(KEY_BALLOON_SHOWN + id, true)

    /** The assist tab's last showing, in epoch seconds (read back by [getBadgeCount]). */
    fun setLastShownTime(time: Int) = preference.putInt(KEY_ASSIST_LAST_VISIT, time)

    /** The notice [puid] of the assist tab's notice list was opened. */
    fun markPushItemVisited(puid: String) = preference.putBoolean(KEY_PUSH_ITEM_VISITED + puid, true)

    fun isPushItemVisited(puid: String): Boolean = preference.getBoolean(KEY_PUSH_ITEM_VISITED + puid, false)

    /**
     * The bottom tab balloon now served: its id and how often it may be shown. Returns whether either
     * changed; then its shown count starts again.
     */
    fun updateBalloonInfo(id: String, viewCount: Int): Boolean {
        if (preference.getString(KEY_BOTTOM_BALLOON_ID, "") == id && preference.getInt(KEY_BOTTOM_BALLOON_LIMIT, 0) == viewCount) {
            return false
        }
        preference.putString(KEY_BOTTOM_BALLOON_ID, id)
        preference.putInt(KEY_BOTTOM_BALLOON_LIMIT, viewCount)
        resetBalloonViewCount()
        return true
    }

    /** The balloon was closed or tapped: the balloon of this id is not shown again. */
    fun saveBalloonClosed() = preference.putBoolean(KEY_BOTTOM_BALLOON_CLOSED + preference.getString(KEY_BOTTOM_BALLOON_ID, ""), true)

    fun isBalloonClosed(id: String): Boolean = preference.getBoolean(KEY_BOTTOM_BALLOON_CLOSED + id, false)

    fun resetBalloonViewCount() = preference.putInt(KEY_BOTTOM_BALLOON_COUNT, 0)

    /** Counts one showing of the balloon, on [today] (yyyyMMdd). */
    fun incrementBalloonViewCount(today: String = Clock().today()) {
        preference.putInt(KEY_BOTTOM_BALLOON_COUNT, preference.getInt(KEY_BOTTOM_BALLOON_COUNT, 0) + 1)
        preference.putString(KEY_BOTTOM_BALLOON_COUNTED_AT, today)
    }

    /** Whether the balloon was shown as often as served (a limit of 0: no limit). */
    fun isBalloonViewLimitReached(): Boolean = preference.getInt(KEY_BOTTOM_BALLOON_LIMIT, 0).let {
        it > 0 && preference.getInt(KEY_BOTTOM_BALLOON_COUNT, 0) >= it
    }

    /** Whether the balloon was last counted on another day than [today]. */
    fun isBalloonCountOutdated(today: String = Clock().today()): Boolean =
        preference.getString(KEY_BOTTOM_BALLOON_COUNTED_AT, "") != today

    /** The badge id of the trend tab's live event last seen. */
    fun getTrendBadgeId(): Int = preference.getInt(KEY_TREND_BADGE_ID, 0)

    fun setTrendBadgeId(id: Int) = preference.putInt(KEY_TREND_BADGE_ID, id)

    companion object {
        const val NAME = "home"
        private const val KEY_BADGE_UPDATE_TIME = "badge_update_time_"
        private const val KEY_ASSIST_LAST_VISIT = "assist_last_visit"
        private const val KEY_REFRESH_TIME = "login_refresh_time"
        private const val KEY_LOGIN_PROMPTED = "login_prompted"
        private const val KEY_PROMOTION_SHOWN = "promotion_shown_"
        private const val KEY_BALLOON_SHOWN = "balloon_shown_"
        private const val KEY_PUSH_ITEM_VISITED = "push_item_visited_"
        private const val KEY_BASIC_THEME_SELECTED = "basic_theme_selected"
        private const val KEY_BOTTOM_BALLOON_ID = "bottom_balloon_id"
        private const val KEY_BOTTOM_BALLOON_LIMIT = "bottom_balloon_limit"
        private const val KEY_BOTTOM_BALLOON_COUNT = "bottom_balloon_count"
        private const val KEY_BOTTOM_BALLOON_COUNTED_AT = "bottom_balloon_counted_at"
        private const val KEY_BOTTOM_BALLOON_CLOSED = "bottom_balloon_closed_"
        private const val KEY_TREND_BADGE_ID = "trend_badge_id"
    }
}
