/*
 * Adds a follow route to a navigation graph and a NavController extension that opens it. The
 * destination shows only a centered bold label.
 */
package jp.co.weltalin.android.yjtop.follow.navigation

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
fun DummyFollow() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "フォロー",
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

fun NavGraphBuilder.addFollowDestination() {
    // The route text must stay identical to the one in navigateToFollow, or navigation will not
    // find this destination.
    composable(route = "follow_rote") {
        DummyFollow()
    }
}

/**
 * Passing null navOptions navigates with the controller's default options.
 */
fun NavController.navigateToFollow(
    navOptions: NavOptions?
) = navigate("follow_rote", navOptions)
