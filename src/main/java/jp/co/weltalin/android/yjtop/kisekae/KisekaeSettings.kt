package jp.co.weltalin.android.yjtop.kisekae

import android.view.View
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference

/**
 * The kisekae (theme) the user has applied. No id stored means no kisekae; the basic theme
 * ([DEFAULT_ID]) counts as applied but default, and screens then keep their own look.
 */
class KisekaeSettings(private val preference: Preference) {

    /** The applied theme's id, or null when none is applied. */
    val kisekaeId: String?
        get() = preference.getString(KEY_ID, null)

    /** The theme's background colour for headers, toolbars and lists. */
    private val backgroundColor: Int
        get() = preference.getInt(KEY_BACKGROUND_COLOR, 0)

    fun isApplied(): Boolean = !kisekaeId.isNullOrEmpty()

    fun isDefault(): Boolean = !isApplied() || kisekaeId == DEFAULT_ID

    /** True when a theme other than the basic one is applied, so screens take its look. */
    fun isEnabled(): Boolean = isApplied() && !isDefault()

    /** Stores the applied theme; a null id removes it. */
    fun setTheme(id: String?, backgroundColor: Int) {
        if (id.isNullOrEmpty()) {
            preference.remove(KEY_ID)
            preference.remove(KEY_BACKGROUND_COLOR)
        } else {
            preference.putString(KEY_ID, id)
            preference.putInt(KEY_BACKGROUND_COLOR, backgroundColor)
        }
    }

    /** Gives [view] the theme's background when a theme is enabled; returns this for chaining. */
    fun applyTo(view: View): KisekaeSettings {
        if (isEnabled()) view.setBackgroundColor(backgroundColor)
        return this
    }

    companion object {
        const val NAME = "kisekae"
        /** The basic theme: what logged-in users without a kisekae are reported with. */
        const val DEFAULT_ID = "0000_basic"
        private const val KEY_ID = "kisekae_id"
        private const val KEY_BACKGROUND_COLOR = "background_color"

        @JvmStatic
        fun getInstance(): KisekaeSettings = KisekaeSettings(DomainRegistry.getInstance().kisekaePreference)
    }
}
