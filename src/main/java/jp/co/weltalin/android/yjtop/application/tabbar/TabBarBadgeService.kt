package jp.co.weltalin.android.yjtop.application.tabbar

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.MenuBadgeType
import jp.co.weltalin.android.yjtop.domain.model.PublicContents
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference

/**
 * The badges of the bottom tab bar's trend and assist tabs, in the "tabbar" preferences: a badge is
 * shown while the time its tab last got new content ("*_updated", written by the parts that bring
 * that content) is after the time it was last opened, and cleared when the tab is opened.
 */
class TabBarBadgeService @JvmOverloads constructor(
    private val preference: Preference,
    private val home: HomePreferenceRepository? = null,
    private val loginService: LoginService? = null,
) {

    constructor(registry: DomainRegistry) : this(registry.tabBarPreference, registry.preferenceRepositories.home(), registry.loginService)

    fun hasTrendBadge(): Boolean = isNewer(KEY_TREND_UPDATED, KEY_TREND_READ)

    fun hasAssistBadge(): Boolean = isNewer(KEY_ASSIST_UPDATED, KEY_ASSIST_READ)

    fun markTrendUpdated(time: Long) = preference.putLong(KEY_TREND_UPDATED, time)

    fun clearTrendBadge() = preference.putLong(KEY_TREND_READ, preference.getLong(KEY_TREND_UPDATED, 0L))

    fun markAssistUpdated(time: Long) = preference.putLong(KEY_ASSIST_UPDATED, time)

    fun clearAssistBadge() = preference.putLong(KEY_ASSIST_READ, preference.getLong(KEY_ASSIST_UPDATED, 0L))

    /**
     * The others menu's kisekae gallery row: badged while the badge time the notice list served for
     * this user (see [HomePreferenceRepository.saveBadgeUpdateTime]) is after the row's last tap.
     */
    fun hasBadge(): Boolean = kisekaeBadgeTime() > preference.getLong(KEY_KISEKAE_READ, 0L)

    fun onKisekaeGalleryClicked() = preference.putLong(KEY_KISEKAE_READ, kisekaeBadgeTime())

    /** The tool list button: badged while the public pickups hold one not seen in the tool list yet. */
    fun shouldShowToolBadge(contents: PublicContents): Boolean {
        val read = preference.getString(KEY_TOOL_READ, null).orEmpty().split(",")
        return contents.pickups.any { it.id !in read }
    }

    /** The tool list was opened: its pickups are seen (nothing while they are not read yet). */
    fun markToolBadgeRead(contents: PublicContents?) {
        contents?.let { preference.putString(KEY_TOOL_READ, it.pickups.joinToString(",") { pickup -> pickup.id }) }
    }

    private fun kisekaeBadgeTime(): Long =
        home?.getBadgeUpdateTime(MenuBadgeType.KISEKAE, loginService?.takeIf { it.isLoggedIn }?.getYid2()) ?: 0L

    private fun isNewer(updatedKey: String, readKey: String): Boolean =
        preference.getLong(updatedKey, 0L) > preference.getLong(readKey, 0L)

    companion object {
        const val NAME = "tabbar"
        private const val KEY_TREND_UPDATED = "trend_updated"
        private const val KEY_TREND_READ = "trend_read"
        private const val KEY_ASSIST_UPDATED = "assist_updated"
        private const val KEY_ASSIST_READ = "assist_read"
        private const val KEY_KISEKAE_READ = "kisekae_read"
        private const val KEY_TOOL_READ = "tool_read"
    }
}
