package jp.co.weltalin.android.yjtop.follow

import jp.co.weltalin.android.yjtop.common.ui.ResourceText

/**
 * The follow tab's page: its [content] state, and what the page was loaded with: the region [location], the login's
 * cookie [nCookie] (a change reloads the page) and the text zoom in percent.
 */
data class FollowUiState(
    val content: FollowContentState,
    val location: String?,
    val nCookie: String?,
    val textZoom: Int,
)

sealed class FollowContentState {
    /** Nothing loaded: the next resume loads the page. */
    object Idle : FollowContentState()

    /** The page is (re)loading; [isPullRefresh] when the user pulled to refresh. */
    data class Refreshing(val isPullRefresh: Boolean) : FollowContentState()

    object Loaded : FollowContentState()

    data class Error(val error: ResourceText) : FollowContentState()
}

/** The page is shown to the user (its viewable logs start) or hidden. */
sealed class FollowViewableEvent {
    object Start : FollowViewableEvent()
    object Stop : FollowViewableEvent()
}
