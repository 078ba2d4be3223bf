package jp.co.weltalin.android.yjtop.domain.repository.preference2

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.flag.SkeletonTabInfo

/**
 * The stream tabs' own settings, in the stream preferences: the skeleton tabs pinned among the server's tabs (kept
 * as JSON under the key the flag's tab update writes, [StreamPreferenceRepositoryImpl]) and whether the welcome tab
 * leads the tab list.
 */
open class TabPreference(private val preference: Preference) {

    var skeletonTabs: List<SkeletonTabInfo>
        get() = readTabs(preference, KEY_SKELETON_TABS)
        set(value) = preference.putString(KEY_SKELETON_TABS, MAPPER.writeValueAsString(value))

    fun shouldShowWelcomeTab(): Boolean = preference.getBoolean(KEY_SHOW_WELCOME_TAB, false)

    fun setShowWelcomeTab(show: Boolean) = preference.putBoolean(KEY_SHOW_WELCOME_TAB, show)

    /** The user hid the sports app's section of the sports tab. */
    fun isSportsAppHidden(): Boolean = preference.getBoolean(KEY_SPORTS_APP_HIDDEN, false)

    companion object {
        private const val KEY_SKELETON_TABS = "skeleton_tabs"
        private const val KEY_SHOW_WELCOME_TAB = "show_welcome_tab"
        private const val KEY_SPORTS_APP_HIDDEN = "sports_app_hidden"
        private val MAPPER = ObjectMapper()

        /** The tabs kept as JSON under [key]; none when absent or unreadable. */
        internal fun readTabs(preference: Preference, key: String): List<SkeletonTabInfo> =
            preference.getString(key, null)?.let {
                runCatching { MAPPER.readValue(it, object : TypeReference<List<SkeletonTabInfo>>() {}) }.getOrNull()
            }.orEmpty()
    }
}

/** A developer's replacement for the pinned skeleton tabs ("skeleton_tab_override" preferences). */
class SkeletonTabOverridePreference(private val preference: Preference) {

    fun isEnabled(): Boolean = preference.getBoolean(KEY_ENABLED, false)

    fun getTabs(): List<SkeletonTabInfo> = TabPreference.readTabs(preference, KEY_TABS)

    companion object {
        const val NAME = "skeleton_tab_override"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_TABS = "tabs"
    }
}
