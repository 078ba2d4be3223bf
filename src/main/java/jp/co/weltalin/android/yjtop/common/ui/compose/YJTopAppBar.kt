package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's top bar of the Compose screens: a title and the action buttons at its end, in the theme's colours. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun YJTopAppBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    actionItems: @Composable RowScope.() -> Unit = {},
) {
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = AppTheme.colors.surface,
        titleContentColor = AppTheme.colors.textPrimary,
        actionIconContentColor = AppTheme.colors.textPrimary,
    )
    TopAppBar(title = title, modifier = modifier, actions = actionItems, colors = colors)
}
