/*
 * Adds the trend screen to a Navigation Compose graph and gives NavController a helper to open it.
 * Both use the same route string, so they must be changed together. The destination shows
 * DummyTrend, a full-screen box with one centered bold title.
 */
package jp.co.weltalin.android.yjtop.trend.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable

@Composable
fun DummyTrend() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "トレンド検索",
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * A null navOptions navigates with default options.
 */
internal fun NavController.navigateToTrend(navOptions: NavOptions?) {
    this.navigate("trend_rote", navOptions)
}

internal fun NavGraphBuilder.addTrendDestination() {
    composable(
        route = "trend_rote",
    ) {
        DummyTrend()
    }
}
