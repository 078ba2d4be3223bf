package jp.co.weltalin.android.yjtop.common.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import jp.co.weltalin.android.yjtop.assist.navigation.assistNavHost
import jp.co.weltalin.android.yjtop.follow.navigation.followNavHost
import jp.co.weltalin.android.yjtop.home.navigation.homeNavHost
import jp.co.weltalin.android.yjtop.tabbar.TabBarState
import jp.co.weltalin.android.yjtop.trend.navigation.trendNavHost

@Composable
fun YJTopNavHost(
    tabBarState: TabBarState,
    modifier: Modifier = Modifier
) {
    // The start route is a string literal. It must stay equal to a route registered by one of the
    // graphs below, or the host has no start destination.
    NavHost(tabBarState.navController, "home_rote", modifier) {
        /* App Navigation */
        homeNavHost()
        trendNavHost()
        followNavHost()
        assistNavHost()
    }
}
