/*
 * Builds a bottom tab bar in Jetpack Compose from the destinations in TabBarState and the UI state
 * of TabBarViewModel. TabBarRoute collects the view model state and hands it to TabBarScreen.
 * TabBarScreen places one BottomTabItem per destination inside BottomNavigationBar and emits a
 * thin divider after the bar. A tap reports the destination and whether it is already current. The
 * route then either asks the view model to scroll to top, or records the selection and navigates
 * through TabBarState.
 */
package jp.co.weltalin.android.yjtop.tabbar.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.navigation.TabBarDestination
import jp.co.weltalin.android.yjtop.tabbar.TabBarState
import jp.co.weltalin.android.yjtop.tabbar.TabBarViewModel
import jp.co.weltalin.android.yjtop.tabbar.TabBarUiState
import jp.co.weltalin.android.yjtop.tabbar.BadgeState

/**
 * A Surface holding a full-width Row that the caller fills with tab items, marked as a selectable
 * group so accessibility services treat the tabs as one set of choices.
 */
@Composable
fun BottomNavigationBar(
    modifier: Modifier = Modifier,
    containerColor: Color = colorResource(R.color.Bk1),
    tonalElevation: Dp = 0.dp,
    windowInsets: WindowInsets = NavigationBarDefaults.windowInsets,
    content: @Composable RowScope.() -> Unit
) {
    Surface(
        modifier = modifier,
        color = containerColor,
        tonalElevation = tonalElevation
    ) {
        // Inset padding comes before the height modifier, so the fixed tab bar height applies to
        // the area inside the insets and the system bar inset is added on top of it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(windowInsets)
                .height(dimensionResource(R.dimen.global_tabbar_height))
                .selectableGroup(),
            content = content
        )
    }
}

/**
 * Draws one tab icon, tinted by selection state, with an optional badge overlaid at its corner.
 */
@Composable
fun BottomTabItem(
    modifier: Modifier = Modifier,
    destination: TabBarDestination,
    selected: Boolean,
    badgeState: BadgeState
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // This inner box wraps the icon, so TopEnd alignment puts the badge at the icon's
        // top-right corner rather than the corner of the whole tab cell.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopEnd
        ) {
            Icon(
                painter = painterResource(destination.iconResourceId),
                contentDescription = destination.contentDescription,
                modifier = Modifier.size(dimensionResource(R.dimen.global_tabbar_icon_size)),
                tint = if (selected) {
                    colorResource(R.color.Bk3)
                } else {
                    colorResource(R.color.Bk5)
                }
            )

            // The when is exhaustive over TabBarDestination, so adding a destination forces a
            // decision here. HOME never shows a badge, and each other tab reads its own flag from
            // BadgeState.
            val isShowBadge = when (destination) {
                TabBarDestination.HOME -> false
                TabBarDestination.TREND -> badgeState.isShowTrendBookmarkBadge
                TabBarDestination.FOLLOW -> badgeState.isShowFollowBadge
                TabBarDestination.ASSIST -> badgeState.isShowPayPayBadge
            }

            // Badge is drawn over the tab icon
            if (isShowBadge) {
                // Unspecified tint draws the badge drawable in its own colors instead of the icon
                // tint.
                Icon(
                    painter = painterResource(R.drawable.tab_bar_badge_180),
                    contentDescription = "バッジ",
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.global_tabbar_badge_size)),
                    tint = Color.Unspecified
                )
            }
        }
    }
}

/**
 * Connects TabBarViewModel to the stateless TabBarScreen. collectAsStateWithLifecycle stops
 * collecting while the lifecycle is below STARTED.
 */
@Composable
fun TabBarRoute(
    tabBarState: TabBarState,
    viewModel: TabBarViewModel
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    TabBarScreen(
        tabBarState = tabBarState,
        tabBarUiState = state,
        onClick = { destination, isCurrent ->
            if (isCurrent) {
                // Tapping the tab that is already current does not navigate; it only triggers
                // scroll to top.
                viewModel.onScrollToTop()
            } else {
                // The view model is told about the selection before TabBarState performs the
                // navigation.
                viewModel.onTabSelected(destination)
                tabBarState.navigateToTabBarDestination(destination)
            }
        }
    )
}

/**
 * Stateless tab bar body that reads the selection from TabBarState and the badges from the UI
 * state.
 */
@Composable
fun TabBarScreen(
    modifier: Modifier = Modifier,
    tabBarState: TabBarState,
    tabBarUiState: TabBarUiState,
    onClick: (TabBarDestination, Boolean) -> Unit
) {
    BottomNavigationBar {
        // The order of tabBarDestinations sets the left-to-right order of the tabs.
        tabBarState.tabBarDestinations.forEach { destination ->
            val selected = tabBarState.currentTabBarDestination == destination

            // One interaction source per tab, remembered across recompositions by its position in
            // the loop.
            val interactionSource = remember { MutableInteractionSource() }
            // weight(1f) gives every tab an equal share of the row; with four destinations, each
            // tab gets a quarter of the width. The selected flag captured in this composition is
            // what the click passes as isCurrent.
            BottomTabItem(
                modifier = modifier
                    .fillMaxHeight()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = rememberRipple(bounded = false, radius = 0.dp),
                        onClick = { onClick(destination, selected) }
                    )
                    .weight(1f)
                    .semantics(mergeDescendants = false) {
                        contentDescription = destination.contentDescription
                    },
                destination = destination,
                selected = selected,
                badgeState = tabBarUiState.badgeState
            )
        }
    }

    // A 0.5dp divider is emitted after the bar.
    HorizontalDivider(
        thickness = 0.5.dp,
        color = colorResource(R.color.Bk6)
    )
}
