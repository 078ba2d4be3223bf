/*
 * Keeps the home screen content as one shared lambda, which addHomeRoute passes to the navigation
 * graph.
 */
package jp.co.weltalin.android.yjtop.home.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal object ComposableSingletons {
    val homeContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        DummyHome()
    }
}
