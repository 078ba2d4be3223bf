package jp.co.weltalin.android.yjtop.domain.repository.preference2

import org.json.JSONArray
import org.json.JSONObject

/**
 * The browser's add-to-home (W2A) balloon in the "browser" preferences: the balloon offered last, how
 * many times it may be shown, and how many times it was. A newly offered balloon starts again at
 * zero; one shown as often as it may be, or closed, counts as closed. Also the browser's windows: when each was last
 * updated (by tab id), how many are open, the URLs and shown index to restore, the new-tab setting and a
 * count the browser keeps against its limit.
 */
class BrowserPreferenceRepository(private val preference: Preference) {

    fun saveViewCounts(id: String, viewCounts: Int) {
        if (preference.getString(KEY_BALLOON_ID, null) != id) {
            preference.putString(KEY_BALLOON_ID, id)
            preference.putInt(KEY_SHOWN, 0)
        }
        preference.putInt(KEY_VIEW_COUNTS, viewCounts)
    }

    fun isPromoBalloonClosed(): Boolean = preference.getInt(KEY_SHOWN, 0) >= preference.getInt(KEY_VIEW_COUNTS, 0)

    fun recordPromoBalloonShown() = preference.putInt(KEY_SHOWN, preference.getInt(KEY_SHOWN, 0) + 1)

    /** The balloon closed by the user: counted as shown as often as it may be. */
    fun markBalloonClosed() = preference.putInt(KEY_SHOWN, preference.getInt(KEY_VIEW_COUNTS, 0))

    fun getWindowLastUpdatedDates(): Map<Long, String> {
        val json = JSONObject(preference.getString(KEY_WINDOW_UPDATED_DATES, null) ?: "{}")
        return json.keys().asSequence().associate { it.toLong() to json.getString(it) }
    }

    fun setWindowLastUpdatedDates(dates: Map<Long, String>) =
        preference.putString(KEY_WINDOW_UPDATED_DATES, JSONObject(dates.mapKeys { it.key.toString() }).toString())

    fun getWindowCount(): Int = preference.getInt(KEY_WINDOW_COUNT, 0)

    fun setWindowCount(count: Int) = preference.putInt(KEY_WINDOW_COUNT, count)

    fun getCount(): Int = preference.getInt(KEY_COUNT, 0)

    fun setCount(count: Int) = preference.putInt(KEY_COUNT, count)

    /** The browser setting: links sent to the browser open in a new tab. */
    fun isNewTabEnabled(): Boolean = preference.getBoolean(KEY_NEW_TAB, false)

    /** The browser setting: pages visited are kept in the history (on until switched off). */
    fun isHistoryEnabled(): Boolean = preference.getBoolean(KEY_HISTORY_ENABLED, true)

    fun setHistoryEnabled(enabled: Boolean) = preference.putBoolean(KEY_HISTORY_ENABLED, enabled)

    fun getCurrentUrlList(): List<String>? {
        val json = JSONArray(preference.getString(KEY_CURRENT_URLS, null) ?: return null)
        return List(json.length()) { json.getString(it) }
    }

    fun setCurrentUrlList(urls: List<String>) = preference.putString(KEY_CURRENT_URLS, JSONArray(urls).toString())

    fun getSelectedIndex(): Int = preference.getInt(KEY_SELECTED_INDEX, 0)

    /** Every value is read from the preferences file when asked for; nothing is held to refresh. */
    fun refresh() = Unit

    companion object {
        const val NAME = "browser"
        private const val KEY_HISTORY_ENABLED = "history_enabled"
        private const val KEY_WINDOW_UPDATED_DATES = "window_last_updated_dates"
        private const val KEY_WINDOW_COUNT = "window_count"
        private const val KEY_COUNT = "count"
        private const val KEY_NEW_TAB = "new_tab"
        private const val KEY_CURRENT_URLS = "current_url_list"
        private const val KEY_SELECTED_INDEX = "selected_index"
        private const val KEY_BALLOON_ID = "w2a_balloon_id"
        private const val KEY_VIEW_COUNTS = "w2a_balloon_view_counts"
        private const val KEY_SHOWN = "w2a_balloon_shown"
    }
}
