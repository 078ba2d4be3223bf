package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The app's top bar of the Compose screens: a title, the navigation icon before it and the action buttons at its end,
 * in the theme's colours unless [colors] are given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun YJTopAppBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    actionItems: @Composable RowScope.() -> Unit = {},
    navigationIcon: @Composable () -> Unit = {},
    colors: TopAppBarColors? = null,
) {
    val barColors = colors ?: TopAppBarDefaults.topAppBarColors(
        containerColor = AppTheme.colors.surface,
        titleContentColor = AppTheme.colors.textPrimary,
        actionIconContentColor = AppTheme.colors.textPrimary,
    )
    TopAppBar(title = title, modifier = modifier, navigationIcon = navigationIcon, actions = actionItems, colors = barColors)
}
