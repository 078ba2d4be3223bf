package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TabletOrientation

/**
 * The settings screen's own settings, kept in the "setting" preferences: the feed's font size, the
 * tablet's screen orientation, and whether the settings screen is to restart on its next resume.
 */
class SettingPreferenceRepository(private val preference: Preference) {

    fun getFontSizeType(): FontSizeType =
        FontSizeType.entries.getOrElse(preference.getInt(KEY_FONT_SIZE, 0)) { FontSizeType.DEFAULT }

    fun setFontSizeType(type: FontSizeType) = preference.putInt(KEY_FONT_SIZE, type.ordinal)

    fun getTabletOrientation(): TabletOrientation =
        TabletOrientation.entries.getOrElse(preference.getInt(KEY_ORIENTATION, 0)) { TabletOrientation.PORTRAIT }

    fun setTabletOrientation(orientation: TabletOrientation) = preference.putInt(KEY_ORIENTATION, orientation.ordinal)

    fun isRestartRequired(): Boolean = preference.getBoolean(KEY_RESTART, false)

    fun setRestartRequired(required: Boolean) = preference.putBoolean(KEY_RESTART, required)

    /** Whether the explanation before the first location permission request of a page is still to be shown. */
    fun isLocationDialogPending(): Boolean = preference.getBoolean(KEY_LOCATION_DIALOG, true)

    fun setLocationDialogPending(pending: Boolean) = preference.putBoolean(KEY_LOCATION_DIALOG, pending)

    companion object {
        const val NAME = "setting"
        private const val KEY_FONT_SIZE = "font_size"
        private const val KEY_ORIENTATION = "tablet_orientation"
        private const val KEY_RESTART = "restart_required"
        private const val KEY_LOCATION_DIALOG = "location_dialog_pending"
    }
}
