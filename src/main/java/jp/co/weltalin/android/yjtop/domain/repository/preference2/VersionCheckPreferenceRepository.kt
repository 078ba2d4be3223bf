package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The version check's answers to the update dialogs: the day a pre-announcement was last shown (it shows
 * once a day) and the latest version a notice was shown for (it shows once per version).
 */
class VersionCheckPreferenceRepository(private val preference: Preference) {

    fun getPreannouncedAt(): String = preference.getString(KEY_PREANNOUNCED_AT, "").orEmpty()

    fun setPreannouncedAt(date: String) = preference.putString(KEY_PREANNOUNCED_AT, date)

    fun getNoticedVersion(): String = preference.getString(KEY_NOTICED_VERSION, "").orEmpty()

    fun setNoticedVersion(version: String) = preference.putString(KEY_NOTICED_VERSION, version)

    companion object {
        const val NAME = "versioncheck"
        private const val KEY_PREANNOUNCED_AT = "preannounced_at"
        private const val KEY_NOTICED_VERSION = "noticed_version"
    }
}
