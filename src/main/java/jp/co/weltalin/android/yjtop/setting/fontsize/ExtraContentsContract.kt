/*
 * Supplies the font size screen's two sources, the setting preferences and the theme settings; the
 * default takes both from app-wide single instances.
 */
package jp.co.weltalin.android.yjtop.setting.fontsize

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings

/** What [FontSizeSettingFragment] reads: the stored font size and the applied theme. */
interface ExtraContentsContract {
    fun preferenceRepository(): SettingPreferenceRepository

    fun kisekaeSettings(): KisekaeSettings
}

class DefaultExtraContentsProvider : ExtraContentsContract {
    /**
     * Each call goes to the registry anew rather than keeping a reference.
     */
    override fun preferenceRepository(): SettingPreferenceRepository = DomainRegistry.getInstance().preferenceRepositories.setting()

    override fun kisekaeSettings(): KisekaeSettings = KisekaeSettings.getInstance()
}
