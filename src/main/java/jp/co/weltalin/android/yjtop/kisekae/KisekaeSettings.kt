package jp.co.weltalin.android.yjtop.kisekae

import android.view.View
import jp.co.weltalin.android.yjtop.application.lifetool.PersonalContentsService
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.domain.model.Skin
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

    /** Whether screens take the theme's look: a theme other than the basic one is applied. */
    fun shouldApply(): Boolean = isApplied() && !isDefault()

    /** Gives [view] the theme's background when a theme other than the basic one is applied; returns this for chaining. */
    fun applyTo(view: View): KisekaeSettings {
        if (shouldApply()) view.setBackgroundColor(backgroundColor)
        return this
    }

    /** Which tab bar images apply: type 1 those of the downloaded theme, else the default ones. */
    fun getConfig(): Config = Config(if (isApplied() && !isDefault()) 1 else 0)

    class Config(val type: Int)

    /**
     * The theme the server chose for the user (the skin of the cached personal contents, which the tool strip
     * loads), or an empty one.
     */
    fun getSkin(): Skin = PersonalContentsService(DomainRegistry.getInstance(), ApiErrorLog()).getSkin(kisekaeId.orEmpty())
        .onErrorReturnItem(Skin.emptyInstance()).blockingGet()

    fun isAvailable(): Boolean = !getSkin().isEmpty()

    fun getSkinName(): String = getSkin().name

    fun getSkinVersion(): Int = getSkin().version

    fun getSkinUrl(): String = getSkin().url

    /** No theme is applied any more. */
    fun clear() = preference.remove(KEY_ID)

    companion object {
        const val NAME = "kisekae"
        /** The basic theme: what logged-in users without a kisekae are reported with. */
        const val DEFAULT_ID = "0000_basic"
        const val KEY_ID = "kisekae_id"
        const val KEY_BACKGROUND_COLOR = "background_color"

        @JvmStatic
        fun getInstance(): KisekaeSettings = KisekaeSettings(DomainRegistry.getInstance().kisekaePreference)
    }
}
