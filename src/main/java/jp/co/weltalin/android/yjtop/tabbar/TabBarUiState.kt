package jp.co.weltalin.android.yjtop.tabbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

/** What the bottom tab bar shows besides the tabs themselves. */
data class TabBarUiState(val badgeState: BadgeState = BadgeState())

/** Which tabs show a badge. */
data class BadgeState(
    val trend: Boolean = false,
    val follow: Boolean = false,
    val assist: Boolean = false
) {
    val isShowTrendBookmarkBadge: Boolean get() = trend
    val isShowFollowBadge: Boolean get() = follow
    val isShowPayPayBadge: Boolean get() = assist
}

/** One-shot events of the tab bar for the screen under it. */
sealed class TabBarEvent {
    /** The current tab was tapped again: its content scrolls back to the top. */
    object ScrollToTop : TabBarEvent()
}

/** The tab bar's navigation state, kept across recompositions. */
@Composable
fun rememberTabBarState(
    navController: NavHostController = rememberNavController()
): TabBarState = remember(navController) { TabBarState(navController) }
