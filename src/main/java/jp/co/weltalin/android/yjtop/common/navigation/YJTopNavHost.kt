/*
 * Builds the app's tab navigation graph on the tab bar's NavController. It registers the home,
 * trend, follow and assist destinations.
 */
package jp.co.weltalin.android.yjtop.common.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import jp.co.weltalin.android.yjtop.assist.navigation.assistDestination
import jp.co.weltalin.android.yjtop.follow.navigation.addFollowDestination
import jp.co.weltalin.android.yjtop.home.navigation.addHomeRoute
import jp.co.weltalin.android.yjtop.tabbar.TabBarState
import jp.co.weltalin.android.yjtop.trend.navigation.addTrendDestination

@Composable
fun YJTopNavHost(
    tabBarState: TabBarState,
    modifier: Modifier = Modifier
) {
    // The start route is a literal equal to TabBarDestination.HOME.rote rather than a reference to
    // it.
    NavHost(tabBarState.navController, "home_rote", modifier) {
        /* App Navigation */
        addHomeRoute()
        addTrendDestination()
        addFollowDestination()
        assistDestination()
    }
}
