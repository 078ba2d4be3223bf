/*
 * Holds one shared composable that draws a drawable resource, referenced by its raw numeric id, as
 * an image tinted with the theme's icon color.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

object TrendLiveTitleSingletons {
    /**
     * The String parameter is never read; every call draws the same image and description.
     */
    val lambda1: @Composable (String) -> Unit = {
        Image(
            painterResource(2131231275),
            "SearchIcon",
            colorFilter = ColorFilter.tint(AppTheme.colors.iconTint, BlendMode.SrcIn),
        )
    }
}
