/*
 * Registers a placeholder home screen, a centred bold label, under the route "home_rote". It also
 * lets callers return to that screen, popping back to it when it is on the stack and navigating to
 * it otherwise.
 */
package jp.co.weltalin.android.yjtop.home.navigation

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
import androidx.navigation.compose.composable

@Composable
fun DummyHome() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = "ホーム", fontSize = 32.sp, fontWeight = FontWeight.Bold)
    }
}

fun NavGraphBuilder.addHomeRoute() {
    composable(
        route = "home_rote",
        content =  ComposableSingletons.homeContent
    )
}

/**
 * Home is the start destination, so going home pops back to it.
 */
fun NavController.navigateToHome() {
    // popBackStack with inclusive false keeps home on top; it returns false when no entry matches,
    // and only then is a new entry pushed.
    if (!popBackStack("home_rote", false)) {
        navigate("home_rote")
    }
}
