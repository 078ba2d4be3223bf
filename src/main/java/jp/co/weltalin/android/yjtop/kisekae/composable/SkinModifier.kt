/*
 * Draws a skin image behind a composable and falls back to a drawable resource, a tab bar icon or
 * a plain color when the nullable result of the skin lookup is null. Each modifier picks one
 * Painter during composition, then draws it in drawBehind across the layout's whole size. The
 * selected variants choose the fallback by isSelected and tint it with a non-transparent fallback
 * color. A skin image itself is always drawn with no color filter.
 */
package jp.co.weltalin.android.yjtop.kisekae.composable

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.kisekae.TabBarIcon

@Composable
fun Modifier.skinBackground(
    viewName: Skin.ViewName,
    fallbackColor: Color = Color.Transparent,
    fallbackDrawableResId: Int? = null
): Modifier {
    val skinImagePainter = getSkinImage(viewName)

    // A fallback drawable id takes priority over the color; with neither given, a transparent
    // ColorPainter is used, so nothing visible is drawn.
    val painter = skinImagePainter ?: getDefaultPainter(
        resId = fallbackDrawableResId,
        color = fallbackColor
    )

    // then keeps the modifiers before this one, and drawBehind paints the painter under the
    // content.
    return then(
        Modifier.drawBehind {
            painter.run {
                // size is the DrawScope size, so the painter is stretched to the component's
                // bounds.
                draw(size = size)
            }
        }
    )
}

/**
 * The selected fallbacks default to the unselected ones, so a caller who passes only unselected
 * values gets the same fallback in both states.
 */
@Composable
fun Modifier.selectedSkinBackground(
    viewName: Skin.ViewName,
    isSelected: Boolean,
    unselectedFallbackDrawableResId: Int? = null,
    selectedFallbackDrawableResId: Int? = unselectedFallbackDrawableResId,
    unselectedFallbackColor: Color = Color.Transparent,
    selectedFallbackColor: Color = unselectedFallbackColor
): Modifier {
    val skinImagePainter = getSkinImage(viewName, isSelected)

    // Without a skin image, the default painter is tinted with the fallback color unless it is transparent
    val fallbackColorFilter: ColorFilter?
    val painter = if (skinImagePainter != null) {
        fallbackColorFilter = null
        skinImagePainter
    } else {
        val fallbackColor = if (isSelected) selectedFallbackColor else unselectedFallbackColor
        // ColorFilter.tint defaults to SrcIn, so a fallback drawable keeps its shape but takes the
        // fallback color, e.g. a selected red color turns a grey icon red.
        fallbackColorFilter = if (fallbackColor != Color.Transparent) {
            ColorFilter.tint(fallbackColor)
        } else null

        getDefaultPainter(
            resId = if (isSelected) selectedFallbackDrawableResId else unselectedFallbackDrawableResId,
            color = fallbackColor
        )
    }

    return then(
        Modifier.drawBehind {
            painter.run {
                draw(size = size, colorFilter = fallbackColorFilter)
            }
        }
    )
}

@Composable
fun Modifier.selectedTabBarSkinBackground(
    viewName: Skin.ViewName,
    isSelected: Boolean,
    unselectedFallbackColor: Color = Color.Transparent,
    selectedFallbackColor: Color = unselectedFallbackColor
): Modifier {
    val skinImagePainter = getTabBarSkinImage(viewName, isSelected)

    val fallbackColorFilter: ColorFilter?
    val painter = if (skinImagePainter != null) {
        fallbackColorFilter = null
        skinImagePainter
    } else {
        val fallbackColor = if (isSelected) selectedFallbackColor else unselectedFallbackColor
        fallbackColorFilter = if (fallbackColor != Color.Transparent) {
            ColorFilter.tint(fallbackColor)
        } else null

        // Unlike selectedSkinBackground, the fallback image is chosen from viewName, and the
        // fallback colors only tint it.
        getDefaultTabBarPainter(viewName, isSelected)
    }

    return then(
        Modifier.drawBehind {
            painter.run {
                draw(size = size, colorFilter = fallbackColorFilter)
            }
        }
    )
}

@Composable
private fun getDefaultPainter(@DrawableRes resId: Int? = null, color: Color = Color.Transparent): Painter {
    return if (resId != null) drawablePainter(resId) else ColorPainter(color = color)
}

@Composable
private fun getDefaultTabBarPainter(viewName: Skin.ViewName, isSelected: Boolean = false): Painter {
    // Only the four tab bar icon names map to a TabBarIcon; any other name gets the generic
    // default icon, with isSelected ignored.
    return when (viewName) {
        Skin.ViewName.TABBAR_ICON_HOME -> {
            tabBarIconPainter(TabBarIcon.HOME, isSelected)
        }
        Skin.ViewName.TABBAR_ICON_TREND -> {
            tabBarIconPainter(TabBarIcon.TREND, isSelected)
        }
        Skin.ViewName.TABBAR_ICON_FOLLOW -> {
            tabBarIconPainter(TabBarIcon.FOLLOW, isSelected)
        }
        Skin.ViewName.TABBAR_ICON_ASSIST -> {
            tabBarIconPainter(TabBarIcon.ASSIST, isSelected)
        }
        else -> {
            painterResource(id = R.drawable.lifetool_icon_item_icon_default)
        }
    }
}
