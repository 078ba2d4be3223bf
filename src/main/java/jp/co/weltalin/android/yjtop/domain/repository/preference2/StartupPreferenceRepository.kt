package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The app's start-up steps done so far, kept in the "startup" preferences.
 */
class StartupPreferenceRepository(private val preference: Preference) {

    /** Whether the splash has run its start-up check once (the home screen starts it until then). */
    fun isStartupChecked(): Boolean = preference.getBoolean(KEY_STARTUP_CHECKED, false)

    fun setStartupChecked(checked: Boolean) = preference.putBoolean(KEY_STARTUP_CHECKED, checked)

    companion object {
        const val NAME = "startup"
        private const val KEY_STARTUP_CHECKED = "startup_checked"
    }
}
