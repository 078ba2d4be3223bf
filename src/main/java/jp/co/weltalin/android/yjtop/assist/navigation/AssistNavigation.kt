/*
 * Wires a placeholder assist screen into Compose navigation. assistDestination registers it under
 * a route string and navigateToAssist opens that same route, so the destination must be added to
 * the graph before navigating there.
 */
package jp.co.weltalin.android.yjtop.assist.navigation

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
fun DummyAssist() {
    // Fills the whole destination and centers the single bold label.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "マイアシスト", fontSize = 32.sp, fontWeight = FontWeight.Bold)
    }
}

fun NavGraphBuilder.assistDestination() {
    // This route literal must match the one in navigateToAssist character for character, or
    // navigation finds no destination.
    composable(
        route = "assist_rote"
    ) {
        DummyAssist()
    }
}

fun NavController.navigateToAssist(navOptions: NavOptions?) {
    // A null navOptions navigates with default options.
    this.navigate("assist_rote", navOptions)
}
