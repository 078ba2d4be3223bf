package jp.co.weltalin.android.yjtop2.widget.todayevent

import android.content.SharedPreferences
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarWidgetRepository

/** What the today-events widget shows, read from the preferences that [CalendarWidgetRepository] writes. */
sealed interface TodayEventsUiState {

    data class CountState(val count: Int) : TodayEventsUiState

    data object EmptyState : TodayEventsUiState

    data object ErrorState : TodayEventsUiState

    data object LoggedOutState : TodayEventsUiState

    companion object {
        /** Loaded events show their count (none: empty); nothing loaded yet is the logged-out state. */
        @JvmStatic
        fun of(prefs: SharedPreferences): TodayEventsUiState =
            when (prefs.getString(CalendarWidgetRepository.KEY_STATE, null)) {
                CalendarWidgetRepository.STATE_LOADED -> {
                    val count = prefs.getInt(CalendarWidgetRepository.KEY_COUNT, 0)
                    if (count > 0) CountState(count) else EmptyState
                }
                CalendarWidgetRepository.STATE_ERROR -> ErrorState
                else -> LoggedOutState
            }
    }
}
