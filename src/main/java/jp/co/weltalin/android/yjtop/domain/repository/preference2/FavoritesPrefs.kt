package jp.co.weltalin.android.yjtop.domain.repository.preference2

/** The favorites screen's settings ("favorites" preferences): the tab last shown (0 bookmarks, 1 most visited). */
class FavoritesPrefs(private val preference: Preference) {

    fun getTabPosition(): Int = preference.getInt(KEY_TAB_POSITION, 0)

    fun setTabPosition(position: Int) = preference.putInt(KEY_TAB_POSITION, position)

    /** Whether the most visited list is in its edit mode (rows deleted by a long press, "done" deletes all). */
    fun editModePreference() = EditModePreference(preference)

    companion object {
        const val NAME = "favorites"
        private const val KEY_TAB_POSITION = "tab_position"
    }
}

class EditModePreference(private val preference: Preference) {

    fun isEnable(): Boolean = preference.getBoolean(KEY_EDIT_MODE, false)

    fun setEnable(enable: Boolean) = preference.putBoolean(KEY_EDIT_MODE, enable)

    companion object {
        private const val KEY_EDIT_MODE = "most_visited_edit_mode"
    }
}
