/*
 * Renders a bottom tab bar in Compose. BottomTabBarRoute passes its arguments to
 * BottomTabBarScreen, which puts one BottomTabItem for each tab in the state into a
 * BottomNavigationBar row and then emits a thin divider. A tab is selected when its route equals
 * currentTabRoute. A click only reports the tab through onTabSelected and changes no state here,
 * so the highlight moves only when the caller passes a new route. Colours and icons come from the
 * skin modifiers and the SkinColorPalette.
 */
package jp.co.weltalin.android.yjtop.saui.bottomtabbar.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.material3.BottomAppBarDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.skin
import palette.SkinColorPalette
import tabbar.BottomTabBarItem
import tabbar.BottomTabBarState

/**
 * Passes every argument through unchanged, so the screen keeps its default Modifier.
 */
@Composable
fun BottomTabBarRoute(
    bottomTabBarState: BottomTabBarState,
    currentTabRoute: String,
    onTabSelected: (BottomTabBarItem) -> Unit,
) {
    BottomTabBarScreen(
        bottomTabBarState = bottomTabBarState,
        currentTabRoute = currentTabRoute,
        onTabSelected = onTabSelected,
    )
}

@Composable
fun BottomTabBarScreen(
    modifier: Modifier = Modifier,
    bottomTabBarState: BottomTabBarState,
    currentTabRoute: String,
    onTabSelected: (BottomTabBarItem) -> Unit,
) {
    // The modifier is applied to every tab item, not to the bar itself
    BottomNavigationBar {
        // Each tab remembers its own interaction source by its position in this loop, so
        // reordering or removing tabs changes which source a tab gets.
        bottomTabBarState.tabs.forEach { tab ->
            val interactionSource = remember { MutableInteractionSource() }
            // The ripple is unbounded, with zero radius and an unspecified colour. The press
            // feedback therefore uses these values and not the theme's defaults.
            val clickable = modifier
                .fillMaxHeight()
                .clickable(
                    interactionSource = interactionSource,
                    indication = rememberRipple(
                        bounded = false,
                        radius = 0.dp,
                        color = Color.Unspecified,
                    ),
                    onClick = { onTabSelected(tab) },
                )
            // weight(1f) gives each tab an equal share of the row width. For example, four tabs
            // each take a quarter.
            BottomTabItem(
                modifier = clickable
                    .weight(1f)
                    .semantics(mergeDescendants = false) {
                        // The tab's description is set on the clickable container, which is the
                        // node that accessibility services act on.
                        contentDescription = tab.contentDescription
                    },
                viewName = tab.viewName,
                contentDescription = tab.contentDescription,
                selected = currentTabRoute == tab.route,
                hasBadge = tab.hasBadge,
            )
        }
    }

    // Drawn after the bar with a 0.5 dp thickness, in whatever layout the caller places this
    // screen.
    Divider(
        thickness = 0.5.dp,
        color = colorResource(id = R.color.gray02),
    )
}

@Composable
fun BottomTabItem(
    modifier: Modifier = Modifier,
    viewName: Skin.ViewName,
    contentDescription: String,
    selected: Boolean,
    hasBadge: Boolean,
) {
    // Only the selected tab gets the skin's b4 background. Unselected tabs pass Color.Unspecified,
    // so no skin colour is applied.
    Box(
        modifier = modifier.background(if (selected) skin(SkinColorPalette::b4) else Color.Unspecified),
        contentAlignment = Alignment.Center,
    ) {
        // The test tag reuses the description string, so tests can find a tab by that text. The
        // skin draws the icon for the view name and selected state, and it gets the same tab icon
        // colour token for both colour arguments.
        Box(
            modifier = Modifier
                .size(44.dp)
                .testTag(tag = contentDescription,)
                .skin(viewName, selected, AppTheme.tokens.tabIconColor, AppTheme.tokens.tabIconColor),
            contentAlignment = Alignment.TopEnd,
        ) {
            // The badge sits in the box's top-end corner, shifted 1 dp to the right, and keeps its
            // drawable colours because the tint is Unspecified.
            if (hasBadge) {
                Icon(
                    painter = painterResource(id = R.drawable.ec_badge),
                    contentDescription = "バッジ",
                    modifier = Modifier
                        .size(dimensionResource(id = R.dimen.ec_badge_outer_size))
                        .offset(
                            x = 1.dp,
                            y = 0.dp,
                        ),
                    tint = Color.Unspecified,
                )
            }
        }
    }
}

@Composable
fun BottomNavigationBar(
    modifier: Modifier = Modifier,
    containerColor: Color = AppTheme.tokens.surface,
    tonalElevation: Dp = 0.dp,
    windowInsets: WindowInsets = BottomAppBarDefaults.windowInsets,
    content: @Composable RowScope.() -> Unit,
) {
    Surface(
        modifier = modifier,
        color = containerColor,
        tonalElevation = tonalElevation,
    ) {
        // windowInsetsPadding comes before height, so the row's content keeps the resource height
        // and the insets are added outside it. For example, a 56 dp bar over a 24 dp inset is 80
        // dp tall. selectableGroup groups the tabs for accessibility.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(windowInsets)
                .height(dimensionResource(id = R.dimen.ec_bottom_tab_bar_height))
                .selectableGroup()
                .skin(Skin.ViewName.TABBAR_ROOT, containerColor),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The content runs in RowScope, which is what allows weight on each tab item.
            content.invoke(this)
        }
    }
}
