package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * What the today-events widget shows, kept in its "today_events_widget" preferences (the widget reads
 * [KEY_STATE] and [KEY_COUNT] and redraws when either changes): the number of today's remaining events
 * once they are loaded, or the error / logged-out state.
 */
class CalendarWidgetRepository(private val preference: Preference) {

    fun setEventCount(count: Int) = preference.putInt(KEY_COUNT, count)

    fun markLoaded() = preference.putString(KEY_STATE, STATE_LOADED)

    fun markError() = preference.putString(KEY_STATE, STATE_ERROR)

    fun markLoggedOut() = preference.putString(KEY_STATE, STATE_LOGGED_OUT)

    companion object {
        const val NAME = "today_events_widget"
        const val KEY_COUNT = "today_events_widget_count"
        const val KEY_STATE = "today_events_widget_state"
        const val STATE_LOADED = "loaded"
        const val STATE_ERROR = "error"
        const val STATE_LOGGED_OUT = "logged_out"
    }
}
