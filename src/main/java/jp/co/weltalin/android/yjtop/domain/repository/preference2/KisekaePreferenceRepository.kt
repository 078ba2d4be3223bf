package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The downloaded theme's state in the "kisekae" preferences (the file [jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings]
 * reads): its package version (0 while none is complete) and when its images were last downloaded.
 */
class KisekaePreferenceRepository(private val preference: Preference) {

    var version: Int
        get() = preference.getInt(KEY_VERSION, 0)
        set(value) = preference.putInt(KEY_VERSION, value)

    val lastDownloadTime: Long
        get() = preference.getLong(KEY_LAST_DOWNLOAD_TIME, 0L)

    fun setLastDownloadTime(time: Long) = preference.putLong(KEY_LAST_DOWNLOAD_TIME, time)

    /** The applied theme's id, as [jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings] reads it. */
    fun setKisekaeId(id: String) = preference.putString(KEY_KISEKAE_ID, id)

    /** Set when a downloaded theme was applied, for the screens to take the new look. */
    fun isThemeChanged(): Boolean = preference.getBoolean(KEY_THEME_CHANGED, false)

    fun setThemeChanged(changed: Boolean) = preference.putBoolean(KEY_THEME_CHANGED, changed)

    companion object {
        private const val KEY_VERSION = "package_version"
        private const val KEY_LAST_DOWNLOAD_TIME = "last_download_time"
        private const val KEY_THEME_CHANGED = "theme_changed"
        private const val KEY_KISEKAE_ID = "kisekae_id"
    }
}
