package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.kisekae.composable.LocalSkin
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtopdesignsystem.token.color.LocalYJTopColors
import jp.co.weltalin.android.yjtopdesignsystem.token.color.YJTopColors

/** The current theme's values for Compose screens: its colours are those the theme provides (light by default). */
object AppTheme {
    val colors: YJTopColors
        @Composable
        @ReadOnlyComposable
        get() = LocalYJTopColors.current

    /** The theme skin a screen provides (`LocalSkin`); the default skin draws nothing of its own. */
    val skin: Skin
        @Composable
        @ReadOnlyComposable
        get() = LocalSkin.current

    /** Shown while a served image loads, and in its place when it fails. */
    @DrawableRes
    val placeholderImage: Int = R.drawable.compose_image_placeholder

    /** The browser footer's colours: its icons' tint and the action menu's items. */
    val browserColors = BrowserColors

    object BrowserColors {
        val footerTintColor: Color
            @Composable
            @ReadOnlyComposable
            get() = colors.textSecondary

        val actionMenuItemColor: Color
            @Composable
            @ReadOnlyComposable
            get() = colors.textPrimary
    }

    /** The colours of link texts: visited ones grey. */
    val textColors = TextColors

    object TextColors {
        @ColorRes
        fun getByIsVisited(isVisited: Boolean): Int = if (isVisited) R.color.ds_gray else R.color.assist_text_primary
    }
}
