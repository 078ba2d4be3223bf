/*
 * Exposes the tab bar's navigation to Compose: it reads the current back-stack destination as
 * state, maps its route to a tab, and navigates to a tab with options that depend on whether that
 * tab is already on the back stack. Both destination getters call currentBackStackEntryAsState, so
 * they can only be read inside composition, and they update when the back stack changes.
 */
package jp.co.weltalin.android.yjtop.tabbar

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navOptions
import jp.co.weltalin.android.yjtop.assist.navigation.navigateToAssist
import jp.co.weltalin.android.yjtop.common.navigation.TabBarDestination
import jp.co.weltalin.android.yjtop.follow.navigation.navigateToFollow
import jp.co.weltalin.android.yjtop.home.navigation.navigateToHome
import jp.co.weltalin.android.yjtop.trend.navigation.navigateToTrend

class TabBarState(val navController: NavHostController) {
    /**
     * Every enum constant in declaration order, taken once per instance.
     */
    val tabBarDestinations: Array<TabBarDestination> = TabBarDestination.values()

    val currentDestination: NavDestination?
        @Composable get() {
            return navController
                .currentBackStackEntryAsState().value
                ?.destination
        }

    /**
     * Matches on the route string only, so a null destination or any route other than the four
     * listed yields null.
     */
    val currentTabBarDestination: TabBarDestination?
        @Composable get() = when (currentDestination?.route) {
            "home_rote" -> TabBarDestination.HOME
            "trend_rote" -> TabBarDestination.TREND
            "follow_rote" -> TabBarDestination.FOLLOW
            "assist_rote" -> TabBarDestination.ASSIST
            else -> null
        }

    fun navigateToTabBarDestination(tabBarDestination: TabBarDestination) {
        // getBackStackEntry throws when no entry has that route, so a successful runCatching means
        // the tab is already somewhere on the stack.
        val isInBackStack = runCatching { navController.getBackStackEntry(tabBarDestination.rote) }.isSuccess
        val tabBarNavOptions = navOptions {
            // ホーム以外かつ履歴スタックに当該画面が存在する場合はスタックをクリアし、戻るボタンで戻れないようにする
            if (tabBarDestination != TabBarDestination.HOME && isInBackStack) {
                // BackStackをクリアする
                popUpTo(navController.graph.findStartDestination().id)
            }
            // 二重起動を避けるため
            launchSingleTop = true
        }
        // HOME is reached without tabBarNavOptions, so neither the pop nor single-top set above
        // applies to it here; the other three tabs share those options.
        when (tabBarDestination) {
            TabBarDestination.HOME -> navController.navigateToHome()
            TabBarDestination.TREND -> navController.navigateToTrend(tabBarNavOptions)
            TabBarDestination.FOLLOW -> navController.navigateToFollow(tabBarNavOptions)
            TabBarDestination.ASSIST -> navController.navigateToAssist(tabBarNavOptions)
            else -> Unit
        }
    }
}
