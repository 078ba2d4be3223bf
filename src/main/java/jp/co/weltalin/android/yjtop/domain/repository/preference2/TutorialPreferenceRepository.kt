/*
 * Keeps the tutorial and permission-request flags as booleans in the tutorial preferences. Each
 * flag is read with a default that holds until its setter first writes it: the tab edit, follow
 * and notification request prompts default to showing, and the location tutorial defaults to not
 * shown.
 */
package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * Which tutorials are still to be shown, kept in the "tutorial" preferences. Each is shown until
 * the user first leaves it.
 */
class TutorialPreferenceRepository(private val preference: Preference) {

    /**
     * Defaults to true, so a fresh install shows the tab edit tutorial until the setter stores
     * false.
     */
    fun shouldShowTabEditTutorial(): Boolean = preference.getBoolean(KEY_TAB_EDIT, true)

    fun setShouldShowTabEditTutorial(show: Boolean) = preference.putBoolean(KEY_TAB_EDIT, show)

    fun shouldShowFollowTutorial(): Boolean = preference.getBoolean(KEY_FOLLOW, true)

    fun setShowFollowTutorial(show: Boolean) = preference.putBoolean(KEY_FOLLOW, show)

    /**
     * Has the opposite sense to the should-show flags: the default of false means the location
     * tutorial has not been shown yet.
     */
    fun isLocationTutorialShown(): Boolean = preference.getBoolean(KEY_LOCATION_SHOWN, false)

    fun setLocationTutorialShown(shown: Boolean) = preference.putBoolean(KEY_LOCATION_SHOWN, shown)

    fun shouldShowNotificationRequest(): Boolean = preference.getBoolean(KEY_NOTIFICATION_REQUEST, true)

    fun setShouldShowNotificationRequest(show: Boolean) = preference.putBoolean(KEY_NOTIFICATION_REQUEST, show)

    fun setForegroundRequestShown(shown: Boolean) = preference.putBoolean(KEY_FOREGROUND_REQUEST_SHOWN, shown)

    fun setShowLocationRequest(show: Boolean) = preference.putBoolean(KEY_LOCATION_REQUEST, show)

    /**
     * NAME is public so the tutorial preferences can be opened by name, while the keys stay
     * private so that reads and writes go through these methods.
     */
    companion object {
        const val NAME = "tutorial"
        private const val KEY_TAB_EDIT = "tab_edit"
        private const val KEY_FOLLOW = "follow"
        private const val KEY_LOCATION_SHOWN = "location_shown"
        private const val KEY_NOTIFICATION_REQUEST = "notification_request"
        private const val KEY_FOREGROUND_REQUEST_SHOWN = "foreground_request_shown"
        private const val KEY_LOCATION_REQUEST = "location_request"
    }
}
