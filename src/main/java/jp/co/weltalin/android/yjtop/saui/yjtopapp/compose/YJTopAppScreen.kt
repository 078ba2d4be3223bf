/*
 * Collects the view model's UI state in a lifecycle-aware way and reads the navigator's current
 * route, then hands both to a stateless screen. The screen puts the bottom tab bar and the nav
 * host into a Scaffold. Tab taps go back to the view model along with the current route and a
 * reference to the navigator's tab navigation, so the view model decides whether to navigate.
 */
package jp.co.weltalin.android.yjtop.saui.yjtopapp.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.saui.bottomtabbar.BottomTabBarItem
import jp.co.weltalin.android.yjtop.saui.bottomtabbar.compose.BottomTabBarRoute
import jp.co.weltalin.android.yjtop.saui.yjtopapp.UiState
import jp.co.weltalin.android.yjtop.saui.yjtopapp.YJTopAppActivityViewModel
import jp.co.weltalin.android.yjtop.saui.yjtopapp.YJTopAppNavigator
import jp.co.weltalin.android.yjtop.saui.yjtopapp.rememberNavigator

@Composable
fun YJTopAppRoute(
    navigator: YJTopAppNavigator = rememberNavigator(),
    viewModel: YJTopAppActivityViewModel,
    startDestination: String? = null,
) {
    // This is null until the nav graph has a current destination, and the value is read again on
    // each recomposition.
    val currentDestinationRoute = navigator.currentDestination()?.route
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The tab bar falls back to startDestination and then to a fixed literal, but the tab handler
    // receives the raw, possibly null route.
    YJTopAppScreen(
        navController = navigator.navController,
        uiState = uiState,
        currentRoute = currentDestinationRoute ?: startDestination ?: "home_rote",
        onBottomTabSelected = { item ->
            viewModel.onBottomTabSelected(
                bottomTabBarItem = item,
                currentTabRoute = currentDestinationRoute,
                navigateToBottomTab = navigator::navigateToBottomTab,
            )
        },
        startDestination = startDestination,
    )
}

@Composable
fun YJTopAppScreen(
    navController: NavController,
    uiState: UiState,
    currentRoute: String,
    onBottomTabSelected: (BottomTabBarItem) -> Unit,
    startDestination: String?,
) {
    AppSurface {
        // The Scaffold's padding is applied to the nav host so its content is not drawn under the
        // bottom bar.
        Scaffold(
            bottomBar = {
                BottomTabBarRoute(
                    state = uiState.bottomTabState,
                    currentRoute = currentRoute,
                    onSelected = onBottomTabSelected,
                )
            },
            content = { padding ->
                YJTopAppNavHost(
                    navController = navController,
                    modifier = Modifier.padding(padding),
                    startDestination = startDestination,
                )
            },
        )
    }
}
