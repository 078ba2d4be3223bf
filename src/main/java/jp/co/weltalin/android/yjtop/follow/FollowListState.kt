package jp.co.weltalin.android.yjtop.follow

import jp.co.weltalin.android.yjtop.domain.model.FollowTheme

/** The follow list: the followed themes loaded so far, the next page to load and the error shown. */
data class FollowListState(
    val entryList: List<FollowTheme> = emptyList(),
    val page: Int = 1,
    val hasNextPage: Boolean = true,
    val isEmpty: Boolean = false,
    val errorType: ErrorType = ErrorType.NOT_ERROR,
) {
    /** The first page is on its way. */
    val isLoading: Boolean get() = entryList.isEmpty() && hasNextPage && errorType == ErrorType.NOT_ERROR
}

sealed interface FollowListEvent {
    /** The ids of every theme shown, after a page came in. */
    data class ThemeSelectedEvent(val themeId: List<String>) : FollowListEvent

    object NavigateToLoginEvent : FollowListEvent

    /** A follow change was sent for the theme at [index]. */
    data class ErrorDialogEvent(val follow: Boolean, val index: Int, val themeId: String) : FollowListEvent
}
