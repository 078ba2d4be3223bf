package jp.co.weltalin.android.yjtop.domain.stream

import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BootPreferenceRepository

/**
 * The home's stream tabs for as long as the process lives: the tab the user last showed, and a tab
 * a link asked for (used once). After a long absence the home opens on its first tab again.
 */
class StreamStateHolder(private val bootPreference: BootPreferenceRepository) {

    var selectTab: StreamCategory? = null

    var linkToCategory: StreamCategory? = null

    fun shouldResetSelectTab(): Boolean = bootPreference.isLongAbsence()

    private val refreshCategories = mutableSetOf<StreamCategory>()

    /** Whether the tab of [category] is to load its feed anew when it is next shown. */
    fun needsRefresh(category: StreamCategory): Boolean = category in refreshCategories

    fun setNeedsRefresh(category: StreamCategory, needsRefresh: Boolean) {
        if (needsRefresh) refreshCategories.add(category) else refreshCategories.remove(category)
    }
}
